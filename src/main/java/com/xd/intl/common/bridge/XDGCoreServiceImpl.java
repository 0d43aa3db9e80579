/*
 * Implements the bridge service by forwarding each call to the XDGSDK facade or to a helper
 * singleton, and logs many of these calls. Results that callers receive through a BridgeCallback
 * are packed into maps and then turned into JSON strings with BridgeJsonHelper before onResult is
 * called. initSDK is the most involved path: it waits for XDGSDK.init to finish, then reads the
 * loaded config from XDConfigManager to report the region, the TapSDK client settings and the
 * TapDB settings. The class holds no state besides its log tag.
 */
package com.xd.intl.common.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.IExitCallback;
import com.xd.intl.common.callback.XDGInitCallback;
import com.xd.intl.common.entities.TapDBConfig;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.intl.common.tracker.ads.ADsSdkHelper;
import com.xd.intl.common.tracker.aliyun.LoginLogger;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.TDSToastManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XDGCoreServiceImpl implements XDGCoreService {
    /**
     * The tag comes from the interface, not this class, so log lines are tagged XDGCoreService.
     */
    private static final String TAG = XDGCoreService.class.getSimpleName();

    public XDGCoreServiceImpl() {
    }

    @Override
    public void initSDK(Activity activity, BridgeCallback bridgeCallback) {
        Log.i(TAG, "initTDSGlobalSDK");
        // The bridge is answered only inside the init callback, so the config below is read when
        // init finishes, not when initSDK is called.
        XDGSDK.init(activity, new XDGInitCallback() {
            @Override
            public void initCallback(boolean isSuccess, String errorMsg) {
                Map map = new HashMap<>();
                map.put("success", isSuccess);
                Map configInfo = new HashMap<>();
                XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
                // A missing XDConfig or tapSdkConfig leaves configInfo with only the region key,
                // so no clientId, clientToken, serverURL or dbConfig entries are sent.
                TapSdkConfig sdkConfig = xdConfig == null ? null : xdConfig.tapSdkConfig;
                // The region is sent as a string code: "0" when the config manager reports CN, "1"
                // otherwise.
                configInfo.put("region", XDConfigManager.getInstance().isRegionTypeCN() ? "0" : "1");
                if (sdkConfig != null) {
                    // Null fields become empty strings, so these three keys are present whenever
                    // sdkConfig exists.
                    configInfo.put("clientId", sdkConfig.clientId != null ? sdkConfig.clientId : "");
                    configInfo.put("clientToken", sdkConfig.clientToken != null ? sdkConfig.clientToken : "");
                    configInfo.put("serverURL", sdkConfig.serverUrl != null ? sdkConfig.serverUrl : "");

                    // dbConfig is still attached when tapDBConfig is null, as an empty object.
                    Map dbConfigInfo = new HashMap<>();
                    TapDBConfig tapDBConfig = sdkConfig.tapDBConfig;
                    if (tapDBConfig != null) {
                        String channel = ADsSdkHelper.getChannelName(activity);
                        String configChannel = tapDBConfig.channel;
                        // The ad channel takes precedence over the configured one
                        if (TextUtils.isEmpty(channel)) {
                            // Example: with an empty ad channel and a configured channel "store",
                            // the result is "store"; if both are empty or null, it is "".
                            channel = TextUtils.isEmpty(configChannel) ? "" : configChannel;
                        }
                        // The enable flag goes out under the key enableEvsaNor, and callers must
                        // read it by that name.
                        dbConfigInfo.put("enableEvsaNor", tapDBConfig.enable);
                        dbConfigInfo.put("channel", channel);
                        dbConfigInfo.put("gameVersion", tapDBConfig.gameVersion != null ? tapDBConfig.gameVersion : "");
                    }
                    configInfo.put("dbConfig", dbConfigInfo);
                }

                map.put("configInfo", configInfo);
                // message is added only on failure, so a successful result carries just success
                // and configInfo.
                if (!isSuccess) {
                    map.put("message", errorMsg);
                }
                bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(map));
            }
        });
    }

    @Override
    public boolean isInitialized() {
        return XDGSDK.isInitialized();
    }

    @Override
    public void setLanguage(int langType) {
        Log.i(TAG, "setLanguage:" + langType);
        XDGSDK.setLanguage(langType);
    }

    @Override
    public void report(String serverId, String roleId, String roleName) {
        Log.i(TAG, "report:" + serverId + " roleId:" + roleId + " roleName:" + roleName);
        XDGSDK.report(serverId, roleId, roleName);
    }

    @Override
    public void trackUser(String userId) {
        Log.i(TAG, "trackUser:" + userId);
        XDGSDK.trackUser(userId);
    }

    @Override
    public void trackRole(String serverId, String roleId, String roleName, int level) {
        Log.i(TAG, "trackUser:" + serverId + " roleId:" + roleId + " roleName:" + roleName + " level:" + level);
        XDGSDK.trackRole(serverId, roleId, roleName, level);
    }

    @Override
    public void trackAchievement() {
        Log.i(TAG, "trackAchievement");
        XDGSDK.trackAchievement();
    }

    @Override
    public void eventCompletedTutorial() {
        Log.i(TAG, "eventCompletedTutorial");
        XDGSDK.eventCompletedTutorial();
    }

    @Override
    public void eventCreateRole() {
        Log.i(TAG, "eventCreateRole");
        XDGSDK.eventCreateRole();
    }

    @Override
    public String getSDKVersionName() {
        Log.i(TAG, "getTDSGlobalSDKVersion");
        return XDGSDK.getVersionName();
    }

    @Override
    public void storeReview() {
        Log.i(TAG, "storeReview");
        XDGSDK.storeReview();
    }

    @Override
    public void setCurrentUserPushServiceEnable(boolean enable) {
        XDGSDK.setCurrentUserPushServiceEnable(enable);
    }

    @Override
    public boolean isCurrentUserPushServiceEnable() {
        return XDGSDK.isCurrentUserPushServiceEnable();
    }

    @Override
    public void getRegionInfo(BridgeCallback bridgeCallback) {
        // The error argument is not forwarded; callers see only the info value under the key info,
        // which may be null.
        XDGSDK.getRegionInfo(new Callback<XDGRegionInfo>() {
            @Override
            public void onCallback(XDGRegionInfo info, XDGError error) {
                Map map = new HashMap<>();
                map.put("info", info);
                bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(map));
            }
        });
    }

    @Override
    public void showLoading(Activity activity) {
        // Both loading methods use the same TDSToastManager singleton, so hideLoading dismisses
        // what showLoading opened.
        TDSToastManager.instance().showLoading(activity);
    }

    @Override
    public void hideLoading() {
        TDSToastManager.instance().dismiss();
    }

    @Override
    public void loginSuccessEvent() {
        // Login outcomes are recorded through the shared LoginLogger singleton.
        LoginLogger.getInstance().loginSuccess();
    }

    @Override
    public void loginFailEvent(String loginFailMsg) {
        LoginLogger.getInstance().loginFailed(loginFailMsg);
    }

    @Override
    public void customerId(String customerId) {
        Log.i(TAG, "设置AF customer id: " + customerId);
        XDGSDK.setAFCustomerId(customerId);
    }

    @Override
    public void trackEvent(String eventName, String properties) {
        TDSLogger.i(TAG, "eventName:" + eventName + ", properties: " + properties);
        // Null or empty properties take the overload without properties, so no JSON parsing is
        // attempted.
        if (TextUtils.isEmpty(properties)) {
            XDGSDK.trackEvent(eventName);
            return;
        }

        Map<String, Object> params = null;
        try {
            // The TypeToken carries the generic Map<String, Object> type that Gson needs to build
            // the map.
            Type type = new TypeToken<Map<String, Object>>(){}.getType();
            params = GsonUtils.getGson().fromJson(properties, type);
        } catch (Exception e) {
            TDSLogger.w("trackEventWithProperties no properties send due to error: " + e.getMessage());
        }

        // Example: properties "{\"level\":3}" gives a one-entry map, while unparseable text gives
        // null params and the same trackEvent call.
        XDGSDK.trackEvent(eventName, params);
    }

    @Override
    public String getDid() {
        // The device id returned to the bridge is the guest unique id kept by the current session
        // manager.
        return CurrentSessionDataManager.getInstance().getGuestUniqueID();
    }

    @Override
    public void setLogDebuggable(int debugable) {
        // Only 1 enables debug logging; 0 and every other value disable it.
        EnvHelper.setLogDebuggable(debugable == 1);
    }

    @Override
    public void setTargetCountryOrRegion(String countryOrRegion) {
        EnvHelper.setTargetCountryOrRegion(countryOrRegion);
    }

    @Override
    public void disableAgreementUI() {
        // This only turns the agreement UI off; no method in this class turns it back on.
        EnvHelper.setAgreementUIEnable(false);
    }

    @Override
    public void updateConfigFileName(String configFileName) {
        EnvHelper.updateConfigFileName(configFileName);
    }

    @Override
    public void setExitHandler(BridgeCallback exitHandlerCallback) {
        // The bridge callback is wrapped and handed to XDGSDK; each onExit sends it a JSON object
        // whose exit key is "yes".
        XDGSDK.setExitHandler(new IExitCallback() {
            @Override
            public void onExit() {
                String success = BridgeJsonHelper.object2JsonString(Collections.<String, String>singletonMap("exit", "yes"));
                exitHandlerCallback.onResult(success);
            }
        });
    }

    @Override
    public void getAgreementList(BridgeCallback getAgreementListCallback) {
        // Unlike the other callback methods, this one answers synchronously within the call,
        // putting the agreement list under the key list.
        Map map = new HashMap<>();
        map.put("list", XDGSDK.getAgreementList());
        getAgreementListCallback.onResult(BridgeJsonHelper.object2JsonString(map));
    }

    @Override
    public void showDetailAgreement(String showDetailAgreement) {
        XDGSDK.showDetailAgreement(showDetailAgreement);
    }

    /**
     * Converts an org.json object into plain Java maps, recursing into nested objects and arrays
     * so that no JSONObject or JSONArray remains; other values, including JSONObject.NULL, are
     * kept as get returns them.
     */
    private Map<String, Object> parse2Map(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                value = parse2List((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = parse2Map((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * The list counterpart of parse2Map keeps element order; the two methods call each other for
     * nested structures.
     */
    private List<Object> parse2List(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = parse2List((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = parse2Map((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Builds a share result as JSON: cancel is always present, and an error object holding
     * error_msg is added only for a non-empty errorMsg. Example: ("net", false) yields
     * error.error_msg "net" and cancel false, while (null, true) yields only cancel true.
     */
    private String constructorShareCallbackForBridge(String errorMsg, boolean isCancel) {
        Map result = new HashMap<>();
        if (!TextUtils.isEmpty(errorMsg)) {
            Map errorMap = new HashMap<>();
            errorMap.put("error_msg", errorMsg);
            result.put("error", errorMap);
        }
        result.put("cancel", isCancel);
        return BridgeJsonHelper.object2JsonString(result);
    }
}
