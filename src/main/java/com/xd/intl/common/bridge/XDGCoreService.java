/*
 * Declares the core SDK operations that the TDS bridge publishes under the service name
 * XDGCoreService. Each method is exposed under the string in its @BridgeMethod annotation, and its
 * arguments are named by @BridgeParam. Methods that hand data back later take a BridgeCallback;
 * the rest return a value directly or return nothing.
 */
package com.xd.intl.common.bridge;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

@BridgeService("XDGCoreService")
public interface XDGCoreService extends IBridgeService {

    /**
     * Completion comes through the callback, not a return value; the implementation sends one JSON
     * string once SDK init reports back.
     */
    @BridgeMethod("initSDK")
    void initSDK(Activity activity, BridgeCallback callback);

    @BridgeMethod("isInitialized")
    boolean isInitialized();

    @BridgeMethod("setLanguage")
    void setLanguage(@BridgeParam("langType") int langType);

    @BridgeMethod("report")
    void report(@BridgeParam("serverId") String serverId, @BridgeParam("roleId") String roleId, @BridgeParam("roleName") String roleName);

    @BridgeMethod("trackUser")
    void trackUser(@BridgeParam("userId") String userId);

    @BridgeMethod("trackRole")
    void trackRole(@BridgeParam("serverId") String serverId, @BridgeParam("roleId") String roleId, @BridgeParam("roleName") String roleName, @BridgeParam("level") int level);

    @BridgeMethod("trackAchievement")
    void trackAchievement();

    @BridgeMethod("eventCompletedTutorial")
    void eventCompletedTutorial();

    @BridgeMethod("eventCreateRole")
    void eventCreateRole();

    @BridgeMethod("getSDKVersionName")
    String getSDKVersionName();

    @BridgeMethod("storeReview")
    void storeReview();

    @BridgeMethod("setCurrentUserPushServiceEnable")
    void setCurrentUserPushServiceEnable(@BridgeParam("enable") boolean enable);

    @BridgeMethod("isCurrentUserPushServiceEnable")
    boolean isCurrentUserPushServiceEnable();

    /**
     * The result arrives asynchronously through the callback as JSON.
     */
    @BridgeMethod("getRegionInfo")
    void getRegionInfo(BridgeCallback callback);

    @BridgeMethod("showLoading")
    void showLoading(Activity activity);

    @BridgeMethod("hideLoading")
    void hideLoading();

    @BridgeMethod("loginSuccessEvent")
    void loginSuccessEvent();

    @BridgeMethod("loginFailEvent")
    void loginFailEvent(@BridgeParam("loginFailMsg") String loginFailMsg);

    @BridgeMethod("customerId")
    void customerId(@BridgeParam("customerId") String customerId);

    @BridgeMethod("trackEvent")
    void trackEvent(@BridgeParam("eventName") String eventName, @BridgeParam("properties") String properties);

    @BridgeMethod("getDid")
    String getDid();

    /**
     * Bridge callers must use the name setDebugMode for both the method and its parameter, not the
     * Java method name; the int carries the debug flag.
     */
    @BridgeMethod("setDebugMode")
    void setLogDebuggable(@BridgeParam("setDebugMode") int debugable);

    /**
     * Here, as in updateConfigFileName and showDetailAgreement, the bridge parameter name repeats
     * the method name.
     */
    @BridgeMethod("setTargetCountryOrRegion")
    void setTargetCountryOrRegion(@BridgeParam("setTargetCountryOrRegion") String countryOrRegion);

    @BridgeMethod("disableAgreementUI")
    void disableAgreementUI();

    @BridgeMethod("updateConfigFileName")
    void updateConfigFileName(@BridgeParam("updateConfigFileName") String configFileName);

    /**
     * The callback is registered for later exit events rather than answered during this call.
     */
    @BridgeMethod("setExitHandler")
    void setExitHandler(BridgeCallback exitHandlerCallback);

    @BridgeMethod("getAgreementList")
    void getAgreementList(BridgeCallback getAgreementListCallback);

    @BridgeMethod("showDetailAgreement")
    void showDetailAgreement(@BridgeParam("showDetailAgreement") String type);

}
