package com.xd.intl.common.net.interceptors;

import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.constants.Constants;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.CommonParameterManager;
import com.xd.intl.common.net.client.ArgumentsLoader;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.XDConfigManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Adds the common queries to each XD request: the client id and the language, and, once the agreement is
 * accepted, the device's; and the logged-in user's token.
 */
public class CommonQueriesRewriteInterceptor implements Interceptor {

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String lang = Res.INSTANCE.getLang();
        HttpUrl.Builder url = request.url().newBuilder()
                .setQueryParameter(Constants.HTTP_COMMON_QUERIES.HEAD_CLIENT_ID, XDConfigManager.getInstance().getXDClientId())
                .setQueryParameter(Constants.HTTP_COMMON_QUERIES.HEAD_LANGUAGE, lang);
        ArgumentsLoader arguments = CommonParameterManager.getInstance().getArgumentsLoader();
        if (arguments != null) {
            for (Map.Entry<String, String> entry : arguments.convertToHeadMap().entrySet()) {
                url.setQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder builder = request.newBuilder().url(url.build())
                .header(Constants.HTTP_COMMON_HEADERS.HEAD_ACCEPT_LANGUAGE, lang);
        XDAccessToken token = GlobalUserStore.INSTANCE.getCurrentAccessToken();
        if (token != null) {
            builder.header(Constants.HTTP_COMMON_HEADERS.HEAD_AUTHORIZATION, "MAC id=\"" + token.getKid() + "\"");
        }
        return chain.proceed(builder.build());
    }
}
