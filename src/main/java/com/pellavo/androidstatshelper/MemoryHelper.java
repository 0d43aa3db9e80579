package com.pellavo.androidstatshelper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

/**
 * The memory figures that XDPerfBridge posts, in MB: the device's RAM and internal storage, and this process's
 * memory as run() last sampled it.
 */
public class MemoryHelper {
    private static final float MB = 1024 * 1024;

    private final ActivityManager activityManager;
    private float pss;
    private float uss;
    private float javaPss;
    private float swap;

    public MemoryHelper(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public void run() {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        pss = info.getTotalPss() / 1024f;
        uss = (info.getTotalPrivateDirty() + info.getTotalPrivateClean()) / 1024f;
        javaPss = Integer.parseInt(info.getMemoryStat("summary.java-heap")) / 1024f;
        swap = Integer.parseInt(info.getMemoryStat("summary.total-swap")) / 1024f;
    }

    public float GetTotalRam_() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return info.totalMem / MB;
    }

    public float GetInternalTotalStorage_() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes() / MB;
    }

    public float GetInternalAvailableStorage_() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() / MB;
    }

    public float GetCurrentProcessPss_() {
        return pss;
    }

    public float GetCurrentProcessUss_() {
        return uss;
    }

    public float GetCurrentProcessJavaPss_() {
        return javaPss;
    }

    public float GetCurrentProcessSwap_() {
        return swap;
    }
}
