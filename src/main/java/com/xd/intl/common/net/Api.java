/*
 * Hands out Retrofit service proxies and keeps one Retrofit per base URL in a map that all callers
 * share. The first construction calls HostManager.init with the release-environment flag. Business
 * services resolve their base URL from the region and pass it through the host-replacement
 * utility. They also get three extra interceptors, while getService builds a client with none. The
 * common and IP service proxies are created on first request and kept in fields.
 */
package com.xd.intl.common.net;

import com.tds.common.net.util.HostReplaceUtil;
import com.xd.intl.common.net.interceptors.ChangeHostInterceptor;
import com.xd.intl.common.net.interceptors.CommonQueriesRewriteInterceptor;
import com.xd.intl.common.net.interceptors.DynamicTimeoutInterceptor;
import com.xd.intl.common.net.service.CommonApiService;
import com.xd.intl.common.net.service.IpApiService;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * API 请求接口类，管理各类 Retrofit
 */
public final class Api {

    private static volatile Api sInstance;
    /**
     * Both getXDBizService and getService read this map, so whichever caller first builds a client
     * for a URL fixes its interceptor set for every later call with that URL.
     */
    private final Map<String, Retrofit> retrofitMap = new HashMap<>();

    private CommonApiService mCommonApiService;
    private IpApiService mIpApiService;

    private Api() {
        HostManager.getInstance().init(EnvHelper.isReleaseEnv());
    }

    public static Api getInstance() {
        if (sInstance == null) {
            synchronized (Api.class) {
                if (sInstance == null) {
                    sInstance = new Api();
                }
            }
        }
        return sInstance;
    }

    public CommonApiService getCommonApiService() {
        if (mCommonApiService == null) {
            mCommonApiService = getXDBizService(CommonApiService.class);
        }
        return mCommonApiService;
    }

    public IpApiService getIpApiService() {
        if (mIpApiService == null) {
            mIpApiService = getService(
                    "https://ip.example",
                    IpApiService.class);
        }
        return mIpApiService;
    }

    /**
     * The order in which the interceptors are added here is the order OkHttp runs them: change
     * host, then dynamic timeout, then common queries. They run after the logging interceptor that
     * NetworkHelper adds first.
     */
    public <T> T getXDBizService(Class<T> serviceClass) {
        String baseUrl = getXDBizBaseUrl();
        Retrofit mRetrofit = retrofitMap.get(baseUrl);
        if (mRetrofit == null) {
            List<Interceptor> interceptors = new ArrayList<>();
            interceptors.add(new ChangeHostInterceptor());
            interceptors.add(new DynamicTimeoutInterceptor());
            interceptors.add(new CommonQueriesRewriteInterceptor());

            OkHttpClient okHttpClient = NetworkHelper.getOkHttpClientBuilder(
                    interceptors
            ).build();

            mRetrofit = NetworkHelper.buildRetrofit(baseUrl, okHttpClient);
            retrofitMap.put(baseUrl, mRetrofit);
        }
        // Retrofit.create makes a fresh proxy on every call, so callers that want reuse cache the
        // result, as getCommonApiService does.
        return mRetrofit.create(serviceClass);
    }

    public <T> T getService(String baseUrl, Class<T> serviceClass) {
        Retrofit mRetrofit = retrofitMap.get(baseUrl);
        if (mRetrofit == null) {
            OkHttpClient okHttpClient = NetworkHelper.getOkHttpClientBuilder(null).build();
            mRetrofit = NetworkHelper.buildRetrofit(baseUrl, okHttpClient);
            retrofitMap.put(baseUrl, mRetrofit);
        }
        return mRetrofit.create(serviceClass);
    }

    /**
     * The resolved URL is the cache key in retrofitMap. If the region or the replacement mapping
     * changes, the next call builds and stores a new Retrofit rather than reusing the old one.
     */
    private String getXDBizBaseUrl() {
        String baseUrl;
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            baseUrl = HostReplaceUtil.getInstance().getReplacedHost("https://api-cn.example");
        } else {
            baseUrl = HostReplaceUtil.getInstance().getReplacedHost("https://api-global.example");
        }
        return baseUrl;
    }

}
