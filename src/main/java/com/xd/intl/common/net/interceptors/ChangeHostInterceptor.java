package com.xd.intl.common.net.interceptors;

import com.tds.common.net.util.HostReplaceUtil;
import com.xd.intl.common.net.HostManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends each XD request to the host that {@link HostManager} ranks first.
 */
public class ChangeHostInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl host = HttpUrl.get(HostReplaceUtil.getInstance().getReplacedHost(HostManager.getInstance().poll().baseUrl));
        HttpUrl url = request.url().newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
