/*
 * Writes log lines tagged with this class's simple name, prefixing each message with that name in
 * brackets. d is the only level gated by the DEBUG flag.
 */
package com.xd.intl.common.utils;

import android.util.Log;

/**
 * 日志输出器。
 */
public class TDSLogger {
    private static final String TAG = TDSLogger.class.getSimpleName();
    private static boolean DEBUG = true;

    static boolean isDebug() {
        return DEBUG;
    }

    public static void i(String msg) {
        Log.i(TAG, "[" + TAG + "]" + msg);
    }

    /**
     * postfix extends only the tag, giving for example "TDSLogger-net". The bracketed prefix in
     * the message stays the same.
     */
    public static void i(String msg, String postfix) {
        Log.i(TAG + "-" + postfix, "[" + TAG + "]" + msg);
    }

    public static void d(String msg) {
        if (isDebug()) {
            Log.d(TAG, "[" + TAG + "]" + msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, "[" + TAG + "]" + msg);
    }

    public static void w(String msg) {
        Log.w(TAG, "[" + TAG + "]" + msg);
    }

}
