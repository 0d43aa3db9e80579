package com.xd.intl.common.tracker;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.tapdb.sdk.TapDB;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The game's analytics: users, roles and events go to TapDB when the config's db_config enables it, and to the
 * third-party trackers (AppsFlyer, Adjust, Firebase) of the third-track module when it is loaded.
 */
public class XDGTrackerManager {
    private static final XDGTrackerManager INSTANCE = new XDGTrackerManager();

    private boolean tapDBEnabled;

    public static XDGTrackerManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        tapDBEnabled = config != null && config.tapSdkConfig != null && config.tapSdkConfig.tapDBConfig != null
                && config.tapSdkConfig.tapDBConfig.enable;
    }

    public void trackUser(String userId) {
        if (tapDBEnabled) {
            TapDB.setUser(userId);
        }
        thirdTrack("trackUser", userId);
    }

    /**
     * Tracks the logged-in XD user.
     */
    public void trackUser() {
        XDGUser user = GlobalUserStore.INSTANCE.getCurrentXDUser();
        if (user != null) {
            trackUser(user.getId());
        }
    }

    public void trackRole(String serverId, String roleId, String roleName, int level) {
        Map<String, Object> role = new HashMap<>();
        role.put("server_id", serverId);
        role.put("role_id", roleId);
        role.put("role_name", roleName);
        role.put("level", level);
        trackEvent("track_role", role);
    }

    public void setAFCustomerId(String customerId) {
        thirdTrack("setAFCustomerId", customerId);
    }

    public void trackEvent(String eventName) {
        trackEvent(eventName, null);
    }

    public void trackEvent(String eventName, Map<String, Object> params) {
        if (tapDBEnabled) {
            TapDB.trackEvent(eventName, new JSONObject(params == null ? new HashMap<>() : params));
        }
        thirdTrack("trackEvent", eventName, params);
    }

    public void trackAchievement() {
        trackEvent("achievement");
    }

    public void eventCompletedTutorial() {
        trackEvent("complete_tutorial");
    }

    public void eventCreateRole() {
        trackEvent("create_role");
    }

    public void trackPurchaseEvent(String orderId, String productId, String revenue, String currency, String quantity) {
        thirdTrack("trackPurchaseEvent", orderId, productId, revenue, currency, quantity);
    }

    private void thirdTrack(String method, Object... args) {
        try {
            IscServiceManager.service("XDThirdTrack").method(method).call(args);
        } catch (IscException e) {
            TDSLogger.w(method + " not sent to the third-party trackers: " + e.getMessage());
        }
    }
}
