package com.xd.intl.common.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
*desc JSON解析
*/
public class GsonUtils {

    /**
     * One shared instance is used because Gson is thread-safe and can be reused across calls.
     */
    private final static Gson _gson = new GsonBuilder().create();

    public static Gson getGson() {
        return _gson;
    }

    /**
     * json字符串转javabean
     * <p>
     * 常见异常：
     * com.google.gson.JsonSyntaxException: java.lang.IllegalStateException: Expected BEGIN_OBJECT but was BEGIN_ARRAY:
     * 服务器返回数据格式不对，期望为数组却返回对象，数组 []；对象{}
     * <p>
     * 处理异常：
     * {@link Gson#fromJson(String, java.lang.reflect.Type)}
     * or
     * {@link Gson#fromJson(String, Class)}
     *
     * @param json json字符串
     * @param clazz 转换为对应模型
     */
    @Nullable
    public static <T> T json2Obj(String json, @NonNull Class<T> clazz) {
        T t = null;
        try {
            // Only JsonSyntaxException is caught, returning null. Null or empty json also gives
            // null from Gson.
            t = _gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            TDSLogger.w("json2Obj error: " + e.getMessage());
            e.printStackTrace();
        }
        return t;
    }

    public static String obj2Json(Object obj) {
        return _gson.toJson(obj);
    }
}
