package com.tapsdk.bootstrap;

import android.app.Activity;
import android.util.Log;

import com.tds.common.entities.TapConfig;

/**
 * Stand-in for TapSDK's bootstrap (TapTap's SDK, not to be had here): it keeps the config the game starts it with.
 */
public class TapBootstrap {
    public static TapConfig config;

    public static void init(Activity activity, TapConfig tapConfig) {
        config = tapConfig;
        Log.i("TapBootstrap", "init clientId=" + tapConfig.clientId + " region=" + tapConfig.regionType);
    }
}
