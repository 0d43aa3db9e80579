package com.tapsdk.bootstrap.tracker;

import android.util.Log;

import com.taptap.sdk.tracker.event.AuthorizationBackEvent;
import com.taptap.sdk.tracker.event.AuthorizationOpenEvent;

/**
 * Stand-in for TapSDK's login tracker: it logs each step of a TapTap authorization.
 */
public class LoginTrackerHelper {

    public static void authorizationOpen(AuthorizationOpenEvent event) {
        Log.i("LoginTrackerHelper", "authorization open");
    }

    public static void authorizationBack(AuthorizationBackEvent event) {
        Log.i("LoginTrackerHelper", "authorization back");
    }

    public static void authorizationToken() {
        Log.i("LoginTrackerHelper", "authorization token");
    }

    public static void authorizationProfile() {
        Log.i("LoginTrackerHelper", "authorization profile");
    }

    public static void authorizationStart() {
        Log.i("LoginTrackerHelper", "authorization start");
    }

    public static void authorizationSuccess() {
        Log.i("LoginTrackerHelper", "authorization success");
    }

    public static void authorizationCancel() {
        Log.i("LoginTrackerHelper", "authorization cancel");
    }

    public static void authorizationFail(String reason) {
        Log.i("LoginTrackerHelper", "authorization fail: " + reason);
    }
}
