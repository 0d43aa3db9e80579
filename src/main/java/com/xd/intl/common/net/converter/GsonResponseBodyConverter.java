package com.xd.intl.common.net.converter;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.xd.intl.common.net.client.convert.RespInterceptor;

import java.io.EOFException;
import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Reads the response body into a JsonObject and runs every interceptor on it in list order; any
 * interceptor can abort by throwing. It then converts the "data" member if present, otherwise the
 * whole object, with the type adapter. For example, {"code":200,"data":{"id":1}} is adapted from
 * {"id":1}. An empty body throws EOFException, and content left after the first JSON value throws
 * JsonIOException. The body is closed in the finally block even when parsing or an interceptor
 * fails.
 */
final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private final List<RespInterceptor> interceptorList;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, List<RespInterceptor> interceptors) {
        this.gson = gson;
        this.adapter = adapter;
        this.interceptorList = interceptors;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        JsonReader jsonReader = gson.newJsonReader(value.charStream());
        try {
            JsonObject jsonObject = gson.fromJson(jsonReader, JsonObject.class);
            if (jsonObject == null) {
                throw new EOFException("Empty response body");
            }
            for (RespInterceptor interceptor : interceptorList) {
                interceptor.invoke(jsonObject);
            }
            T result;
            if (jsonObject.has("data")) {
                result = adapter.fromJsonTree(jsonObject.get("data"));
            } else {
                result = adapter.fromJsonTree(jsonObject);
            }
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            value.close();
        }
    }
}
