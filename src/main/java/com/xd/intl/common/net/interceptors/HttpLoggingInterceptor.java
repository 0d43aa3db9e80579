package com.xd.intl.common.net.interceptors;

import com.xd.intl.common.utils.TDSLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Logs requests and answers to the SDK's log, through OkHttp's logging interceptor.
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE,
        BODY
    }

    private final okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor(TDSLogger::i);

    public HttpLoggingInterceptor setLevel(Level level) {
        logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.valueOf(level.name()));
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return logging.intercept(chain);
    }
}
