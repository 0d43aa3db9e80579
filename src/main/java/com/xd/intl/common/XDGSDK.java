package com.xd.intl.common;

import android.app.Activity;

import com.xd.intl.common.bean.XDGAgreement;
import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.IExitCallback;
import com.xd.intl.common.callback.XDGInitCallback;

import java.util.List;
import java.util.Map;

/**
 * The SDK's public entry: each call goes to the one core.
 */
public class XDGSDK {

    private static final AbstractTDS core = new XDCommonCore();

    public static void init(Activity activity, XDGInitCallback callback) {
        core.init(activity, callback);
    }

    public static boolean isInitialized() {
        return core.isInitialized();
    }

    public static void setLanguage(int lang) {
        core.setLanguage(lang);
    }

    /**
     * Opens the customer-service page; nobody is logged in through a channel here, so its user id is empty.
     */
    public static void report(String serverId, String roleId, String roleName) {
        core.report(serverId, roleId, roleName, "");
    }

    public static void trackUser(String userId) {
        core.trackUser(userId);
    }

    public static void trackRole(String serverId, String roleId, String roleName, int level) {
        core.trackRole(serverId, roleId, roleName, level);
    }

    public static void trackAchievement() {
        core.trackAchievement();
    }

    public static void eventCompletedTutorial() {
        core.eventCompletedTutorial();
    }

    public static void eventCreateRole() {
        core.eventCreateRole();
    }

    public static String getVersionName() {
        return "6.10.4";
    }

    public static void storeReview() {
        core.storeReview();
    }

    public static void setCurrentUserPushServiceEnable(boolean enable) {
        core.setCurrentUserPushServiceEnable(enable);
    }

    public static boolean isCurrentUserPushServiceEnable() {
        return core.isCurrentUserPushServiceEnable();
    }

    public static void getRegionInfo(Callback<XDGRegionInfo> callback) {
        core.getRegionInfo(callback);
    }

    public static void setAFCustomerId(String customerId) {
        core.setAFCustomerId(customerId);
    }

    public static void trackEvent(String eventName) {
        core.trackEvent(eventName);
    }

    public static void trackEvent(String eventName, Map<String, Object> params) {
        core.trackEvent(eventName, params);
    }

    public static void setExitHandler(IExitCallback callback) {
        core.setExitHandler(callback);
    }

    public static List<XDGAgreement> getAgreementList() {
        return core.getAgreementList();
    }

    public static void showDetailAgreement(String agreementUrl) {
        core.showDetailAgreement(agreementUrl);
    }
}
