/*
 * Reports whether the active network is available, using ConnectivityManager's active NetworkInfo.
 * A null context counts as online and a missing ConnectivityManager as offline.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatusHelper {

    public static boolean isNetworkAvailable(Context ctx) {
        if (ctx == null)//如果未传入有效值则默认网络可用
            return true;
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network yields false.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }
}
