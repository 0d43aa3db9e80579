package com.xd.intl.common.utils;

import android.os.SystemClock;

/**
 * Ignores a second tap that comes too soon after the first.
 */
public class CheckClickHelper {
    private static final long MIN_INTERVAL_MS = 1000;
    private static long lastClickTime = -MIN_INTERVAL_MS;
    private static final long DOUBLE_CLICK_INTERVAL_MS = 500;
    private static long lastDoubleClickTime = -DOUBLE_CLICK_INTERVAL_MS;

    /**
     * @return true when the click comes within a second of the last one and is to be ignored
     */
    public static synchronized boolean antiShakeClickWithTips() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            TDSLogger.w("click ignored: too fast, please try again in a moment");
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * @return true when the click comes within half a second of the last one, silently
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastDoubleClickTime < DOUBLE_CLICK_INTERVAL_MS;
        lastDoubleClickTime = now;
        return fast;
    }
}
