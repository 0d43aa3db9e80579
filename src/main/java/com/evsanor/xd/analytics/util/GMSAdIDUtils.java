package com.evsanor.xd.analytics.util;

import android.content.Context;

import com.evsanor.xd.analytics.TXALog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GMSAdIDUtils {

    /**
     * The Google advertising id, or "" where Google Play services can't give it. Not on the main thread.
     */
    public static String getGmsAdId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            TXALog.printStackTrace(e);
            return "";
        }
    }
}
