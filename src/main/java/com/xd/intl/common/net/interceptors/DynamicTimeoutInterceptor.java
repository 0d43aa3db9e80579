package com.xd.intl.common.net.interceptors;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Gives XD requests their time: a short connect, so that a dead host fails over quickly, and a longer read.
 */
public class DynamicTimeoutInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.withConnectTimeout(5, TimeUnit.SECONDS)
                .withReadTimeout(15, TimeUnit.SECONDS)
                .withWriteTimeout(15, TimeUnit.SECONDS)
                .proceed(chain.request());
    }
}
