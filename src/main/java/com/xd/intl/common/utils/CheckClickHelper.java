package com.xd.intl.common.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Ignores a second tap that comes too soon after the first.
 */
public class CheckClickHelper {
    private static final long MIN_INTERVAL_MS = 1000;
    /** The last click on each entry, the method that asks: a call that one makes on to another is the same click. */
    private static final Map<String, Long> lastClickTimes = new HashMap<>();
    private static final long DOUBLE_CLICK_INTERVAL_MS = 500;
    private static long lastDoubleClickTime = -DOUBLE_CLICK_INTERVAL_MS;

    /**
     * @return true when the click comes within a second of the last one on the same entry and is to be ignored
     */
    public static synchronized boolean antiShakeClickWithTips() {
        StackTraceElement entry = new Throwable().getStackTrace()[1];
        String key = entry.getClassName() + "." + entry.getMethodName();
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTimes.getOrDefault(key, -MIN_INTERVAL_MS) < MIN_INTERVAL_MS) {
            TDSLogger.w("click ignored: too fast, please try again in a moment");
            return true;
        }
        lastClickTimes.put(key, now);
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
