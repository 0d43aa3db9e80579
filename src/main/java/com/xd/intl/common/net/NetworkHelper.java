/*
 * Static helpers that Api uses to build clients. One gives an OkHttp builder with a logging
 * interceptor and a shared event listener, followed by any caller interceptors. The other wraps a
 * client in a Retrofit with Gson converters and an RxJava2 call adapter.
 */
package com.xd.intl.common.net;

import com.xd.intl.common.net.converter.GsonConverterFactory;
import com.xd.intl.common.net.interceptors.HttpEventListener;
import com.xd.intl.common.net.interceptors.HttpLoggingInterceptor;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.GsonUtils;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class NetworkHelper {

    private NetworkHelper() {
    }

    public static Retrofit buildRetrofit(String host, OkHttpClient client) {
        // Retrofit consults converter factories in the order they were added, so the custom
        // factory with the shared Gson gets the first claim on every type. The RxJava2 adapter
        // subscribes calls on the IO scheduler unless the caller sets another.
        return new Retrofit.Builder()
                .baseUrl(host)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonUtils.getGson()))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    /**
     * @param interceptors 业务定制的拦截器，如果没有传 null 即可
     */
    public static OkHttpClient.Builder getOkHttpClientBuilder(List<Interceptor> interceptors) {
        // Bodies are logged only when debug logging is enabled; otherwise the level is NONE. The
        // logging interceptor is added first, so caller interceptors run after it in list order.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(EnvHelper.isLogDebuggable() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE))
                .eventListenerFactory(HttpEventListener.FACTORY);

        // A null or empty list yields a client with only the logging interceptor and event
        // listener.
        if (!(interceptors == null || interceptors.isEmpty())) {
            for (Interceptor interceptor : interceptors) {
                clientBuilder.addInterceptor(interceptor);
            }
        }
        return clientBuilder;
    }
}
