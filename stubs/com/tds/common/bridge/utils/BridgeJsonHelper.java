package com.tds.common.bridge.utils;

import com.google.gson.Gson;

/**
 * Stand-in for TapSDK's bridge JSON helper: an answer to Unity as JSON, through Gson.
 */
public class BridgeJsonHelper {
    private static final Gson gson = new Gson();

    public static String object2JsonString(Object object) {
        return gson.toJson(object);
    }
}
