/*
 * Supplies Retrofit converters. String return types get the raw body text; other types are parsed
 * with Gson, pass through the configured response interceptors, and are unwrapped from "data" by
 * GsonResponseBodyConverter. Request bodies are serialized with Gson and are not intercepted. The
 * factories without an interceptor list use an empty list, so responses are only unwrapped.
 */
package com.xd.intl.common.net.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.xd.intl.common.net.client.convert.RespInterceptor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 创建响应拦截器和对象的转换器
 */
public final class GsonConverterFactory extends Converter.Factory {
    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     */
    public static GsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    @SuppressWarnings("ConstantConditions") // Guarding public API nullability.
    public static GsonConverterFactory create(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterFactory(gson);
    }

    /**
     * Create an instance using {@code gson} for conversion.
     * @param interceptors gson解析后的包拦截器
     */
    @SuppressWarnings("ConstantConditions") // Guarding public API nullability.
    public static GsonConverterFactory create(Gson gson, List<RespInterceptor> interceptors) {
        if (gson == null) throw new NullPointerException("gson == null");
        // The list is stored by reference, not copied, so changes the caller makes to it later are
        // seen by every converter created afterwards.
        if (interceptors == null) throw new NullPointerException("interceptors == null");
        return new GsonConverterFactory(gson, interceptors);
    }

    private final Gson gson;
    private final List<RespInterceptor> interceptorList;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
        this.interceptorList = new ArrayList<>();
    }

    private GsonConverterFactory(Gson gson, List<RespInterceptor> interceptors) {
        this.gson = gson;
        this.interceptorList = interceptors;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // Only an exact String type matches; such responses skip interceptors and "data"
        // unwrapping entirely.
        if (type.equals(String.class))
            return new StringResponseBodyConverter();
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter, interceptorList);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Request conversion uses the same Gson instance but never consults the interceptor list.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
