/*
 * Checks a parsed JSON response and throws XDGError when it reports failure; otherwise it returns
 * without effect. It accepts two envelope shapes. A body with a "success" boolean fails when that
 * is false, with code, message and detail read from a nested "data" object. A body without
 * "success" must carry a top-level "code", and anything but 200 is an error whose "data" object is
 * converted into plain maps and arrays attached to the error. A body with neither "success" nor
 * "code" is rejected as an illegal response.
 */
package com.xd.intl.common.net.client.convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.constants.Constants;
import com.xd.intl.common.utils.TDSLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Server error checker.
 */
@Deprecated
public class NetServerErrorChecker implements RespInterceptor {

    @Override
    public void invoke(JsonObject jsonObject) {
        if (jsonObject.has("success")) {

            // When "success" is true the body passes without any "code" check; on failure, a
            // missing or non-object "data" leaves the common error code and empty strings.
            if (!jsonObject.get("success").getAsBoolean()) {
                // error info is nested inside "data"
                int errorCode = Constants.RespCode.COMMON_ERROR_CODE;
                String errorMsg = "";
                String errorDetail = "";
                if (jsonObject.has("data") && jsonObject.get("data").isJsonObject()) {
                    JsonObject data = jsonObject.getAsJsonObject("data");
                    if (data.has("code")) {
                        errorCode = data.get("code").getAsInt();
                    }
                    errorMsg = data.has("msg") ? data.get("msg").getAsString() : "";
                    if (data.has("detail")) {
                        errorDetail = data.get("detail").getAsString();
                    }
                }
                throw new XDGError(errorCode, errorMsg, errorDetail);
            }
        } else {
            eofInterceptor(jsonObject);
        }
    }

    /**
     * 最终校验拦截器，用于除了EOF以下其余的包错误裁定
     */
    private void eofInterceptor(JsonObject jsonObject) {
        // Reached only for bodies lacking "success"; here a top-level "code" is mandatory.
        int errorCode;
        String errorMsg;
        String errorDetail;
        if (jsonObject.has("code")) {
            errorCode = jsonObject.get("code").getAsInt();
            errorMsg = jsonObject.has("msg")
                    ? jsonObject.get("msg").getAsString()
                    : "";
            errorDetail = jsonObject.has("detail")
                    ? jsonObject.get("detail").getAsString()
                    : "";
        } else {
            throw new XDGError(Constants.RespCode.COMMON_ERROR_CODE, "illegal response");
        }
        // 200 is the only passing code: {"code":200} returns normally, while
        // {"code":401,"msg":"x"} throws XDGError(401, "x", "").
        if (errorCode != 200) {
            XDGError xdgError = new XDGError(errorCode, errorMsg, errorDetail);
            // Conversion failures, for example getAsJsonObject on a non-object "data", are caught
            // so the error is still thrown, just without a data map.
            if (jsonObject.has("data")) {
                try {
                    JsonObject data = jsonObject.getAsJsonObject("data");
                    Map<String, Object> errorDataMap = parseErrorData(data);
                    xdgError.setErrorDataMap(errorDataMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            throw xdgError;
        }
    }

    /**
     * Recursively converts JSON to Java values: objects become Maps, arrays become Object[], and
     * primitives go through parseJsonPrimitive. Returns null for an empty object or on any
     * exception, so a nested empty object is stored as a null value.
     */
    private Map<String, Object> parseErrorData(JsonObject data) {
        try {
            Set<Map.Entry<String, JsonElement>> jsonList = data.entrySet();

            if (jsonList != null && jsonList.size() > 0) {
                Map<String, Object> errorDataMap = new HashMap<>(jsonList.size());

                for (Map.Entry<String, JsonElement> jsonNode : jsonList) {
                    String key = jsonNode.getKey();
                    JsonElement value = jsonNode.getValue();

                    if (value.isJsonObject()) {
                        errorDataMap.put(key, parseErrorData(value.getAsJsonObject()));
                    } else if (value.isJsonArray()) {
                        JsonArray jsonArray = value.getAsJsonArray();

                        // An empty array adds no entry at all for its key.
                        if (jsonArray != null && jsonArray.size() > 0) {
                            Object[] objectArray = new Object[jsonArray.size()];
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonElement element = jsonArray.get(i);

                                // Only objects and primitives are converted, so nested arrays and
                                // JSON nulls inside an array become null elements.
                                objectArray[i] = element.isJsonObject() ? parseErrorData(element.getAsJsonObject())
                                        : element.isJsonPrimitive() ? parseJsonPrimitive(element.getAsJsonPrimitive()) : null;
                            }
                            errorDataMap.put(key, objectArray);
                        }
                    } else if (value.isJsonPrimitive()) {
                        JsonPrimitive primitive = value.getAsJsonPrimitive();

                        errorDataMap.put(key, parseJsonPrimitive(primitive));
                    } else {
                        // A JSON null is stored as Gson's JsonNull object rather than Java null.
                        errorDataMap.put(key, value.getAsJsonNull());
                    }
                }
                return errorDataMap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            TDSLogger.e("parse error data failed: "+e.getMessage());
        }
        return null;
    }

    /**
     * Numbers are returned as a Number whose concrete type Gson chooses, not as a fixed Integer or
     * Double.
     */
    private Object parseJsonPrimitive(JsonPrimitive primitive) {
        if (primitive.isString()) return primitive.getAsString();
        if (primitive.isNumber()) return primitive.getAsNumber();
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        return null;
    }

}
