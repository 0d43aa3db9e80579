package com.tds.tapdb.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for TapDB, TapTap's analytics service: it logs the user and each event, keeping them, in order, in
 * {@link #events} ("user:id" or "name {properties}").
 */
public class TapDB {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static final String deviceId = UUID.randomUUID().toString();

    public static String getDeviceId(Context context) {
        return deviceId;
    }

    public static void setUser(String userId) {
        record("user:" + userId);
    }

    public static void trackEvent(String eventName, JSONObject properties) {
        record(eventName + " " + properties);
    }

    private static void record(String event) {
        Log.i("TapDB", event);
        events.add(event);
    }
}
