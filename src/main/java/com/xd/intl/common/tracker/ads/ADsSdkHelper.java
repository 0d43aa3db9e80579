package com.xd.intl.common.tracker.ads;

import android.app.Activity;

import com.xd.intl.common.utils.TDSLogger;

/**
 * The ad SDKs that attribute installs to a channel; this build carries none.
 */
public class ADsSdkHelper {

    public static void initADsSDK(Activity activity) {
        TDSLogger.i("no ad SDK in this build");
    }

    /**
     * The channel an ad SDK attributed the install to; empty without one, so the config's channel is used.
     */
    public static String getChannelName(Activity activity) {
        return "";
    }

    /**
     * Tells the ad SDKs of a login, for their attribution; none here.
     */
    public static void logRegisterLoginEventWithUniqueID(String userId, String loginTypeName) {
        TDSLogger.i("no ad SDK to tell of the login of " + userId + " by " + loginTypeName);
    }
}
