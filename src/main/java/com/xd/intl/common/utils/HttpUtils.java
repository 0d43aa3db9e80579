/*
 * Builds URLs with query parameters and parses query strings into Bundles. The build methods
 * append each entry through Uri.Builder, which percent-encodes keys and values.
 * parseUrlQueryString splits on "&" and the first "=", and can URL-decode both sides. The class
 * holds no state.
 */
package com.xd.intl.common.utils;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;

public class HttpUtils {

    public static final String Charset_UTF_8 = "UTF-8";

    /**
     * Entries are appended in the map's iteration order, and existing query parameters are kept
     * rather than replaced; with null params the URI is rebuilt unchanged.
     */
    public static Uri buildUri(Uri uri, Map<String, String> params) {
        Uri.Builder builder = uri.buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    @Nullable
    public static Uri buildUri(String url, Bundle bundle) {
        Uri uri;
        try {
            // Uri.parse throws on a null url; the throw is caught here, so a null url returns
            // null.
            uri = Uri.parse(url);
        } catch (Exception e) {
            uri = null;
        }
        if (uri == null || bundle == null) {
            return null;
        }
        Uri.Builder builder = uri.buildUpon();
        Iterator<String> iterator = bundle.keySet().iterator();

        while (iterator.hasNext()) {
            String k = iterator.next();
            Object v = bundle.get(k);
            // Only String values are copied; numbers, booleans and other types in the bundle are
            // dropped.
            if (v instanceof String) {
                builder.appendQueryParameter(k, (String) v);
            }
        }
        return builder.build();
    }

    /**
     * 构建包含参数的http url
     *
     * @param url string
     * @param params 参数
     */
    @NonNull
    public static String buildUrl(String url, @Nullable Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (null != params) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return builder.build().toString();
    }

    /**
     * 参数解析,字符串key/value均已解码
     * <br/>
     * http://www.shop.example/order?authCode=!ASssrre&code=392949&callback=3<br/>
     *
     * @param queryParam http://www.shop.example/order?authCode=!ASssrre&code=392949&callback=3
     * @return parameters map
     */
    @NonNull
    public static Bundle parseUrlQueryString(String queryParam) {
        // Both keys and values are decoded.
        return parseUrlQueryString(queryParam, true);
    }

    /**
     * 参数解析
     * <br/>
     * http://www.shop.example/order?authCode=!ASssrre&code=392949&callback=3<br/>
     *
     * @param queryParam  http://www.shop.example/order?authCode=!ASssrre&code=392949&callback=3
     * @param decodeValue true:字符串key/value均已解码；false:字符串key/value均未解码
     * @return parameters map
     */
    @NonNull
    public static Bundle parseUrlQueryString(String queryParam, boolean decodeValue) {
        Bundle map = new Bundle();

        // Null or empty input gives an empty Bundle.
        if (TextUtils.isEmpty(queryParam)) return map;

        if (queryParam.contains("&")) {
            // String.split drops trailing empty pieces, so "a=1&" yields one pair. "a=1&&b=2"
            // yields an empty piece, which becomes key "" with value "".
            String[] paramArr = queryParam.split("&");
            for (String param : paramArr) {
                // Limit 2 splits only at the first "=", so "cb=x=y" gives key "cb" and value
                // "x=y".
                String[] kvPair = param.split("=", 2);
                try {
                    if (kvPair.length == 2) {
                        if (decodeValue) {
                            // URLDecoder turns "+" and "%20" into spaces; a repeated key
                            // overwrites the earlier value in the Bundle.
                            map.putString(URLDecoder.decode(kvPair[0], HttpUtils.Charset_UTF_8), URLDecoder.decode(kvPair[1], HttpUtils.Charset_UTF_8));
                        } else {
                            map.putString(kvPair[0], kvPair[1]);
                        }
                    } else if (kvPair.length == 1) {
                        if (decodeValue) {
                            map.putString(URLDecoder.decode(kvPair[0], HttpUtils.Charset_UTF_8), "");
                        } else {
                            map.putString(kvPair[0], "");
                        }
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // A malformed escape such as "%zz" throws IllegalArgumentException, which
                    // skips only this pair while the loop goes on with the rest.
                    e.printStackTrace();
                    if (EnvHelper.isLogDebuggable()) {
                        TDSLogger.d("parseUrlQueryString error: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                    }
                }
            }
        } else {
            // Without "&" the whole input is treated as one pair under the same rules, so
            // "code=392949" gives {code: "392949"}.
            String[] kvPair = queryParam.split("=", 2);
            try {
                if (kvPair.length == 2) {
                    if (decodeValue) {
                        map.putString(URLDecoder.decode(kvPair[0], HttpUtils.Charset_UTF_8), URLDecoder.decode(kvPair[1], HttpUtils.Charset_UTF_8));
                    } else {
                        map.putString(kvPair[0], kvPair[1]);
                    }
                } else if (kvPair.length == 1) {
                    if (decodeValue) {
                        map.putString(URLDecoder.decode(kvPair[0], HttpUtils.Charset_UTF_8), "");
                    } else {
                        map.putString(kvPair[0], "");
                    }
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // In this branch a decode error leaves the Bundle empty.
                e.printStackTrace();
                if (EnvHelper.isLogDebuggable()) {
                    TDSLogger.d("parseUrlQueryString error: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                }
            }
        }

        return map;
    }

}
