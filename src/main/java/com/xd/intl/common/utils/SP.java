package com.xd.intl.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * A named SharedPreferences file of the app.
 */
public class SP {
    private static Context appContext;
    private final SharedPreferences preferences;

    private SP(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static boolean inited() {
        return appContext != null;
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static SP getSP(String name) {
        if (!inited()) {
            initialize(LifeUtil.getApp());
        }
        return new SP(appContext.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
