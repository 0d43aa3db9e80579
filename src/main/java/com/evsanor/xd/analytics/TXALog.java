package com.evsanor.xd.analytics;

import android.util.Log;

/**
 * The analytics module's log, through android.util.Log; silent until TapDBXDAnalyticsAPI.setDebug(true).
 */
public class TXALog {
    private static final String TAG = "TXALog";
    private static boolean debug = false;

    public static void setDebug(boolean debug) {
        TXALog.debug = debug;
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void printStackTrace(Throwable e) {
        if (debug) {
            Log.e(TAG, e.toString(), e);
        }
    }
}
