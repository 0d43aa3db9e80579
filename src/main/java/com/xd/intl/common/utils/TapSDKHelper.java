/*
 * Sets up companion SDK pieces from a TapConfig. initTapSDKOther subscribes a listener that
 * forwards authorization events from the event bus to login tracking. It then validates the
 * config, initializes GUID generation and localization, and registers event trackers whose
 * endpoint depends on the config's region type. Exceptions from these steps are caught and logged
 * rather than passed to the caller. Other helpers check for an optional user class, for component
 * flags in the manifest meta-data, and for sandbox and canary flags set as Java system properties.
 */
package com.xd.intl.common.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tapsdk.bootstrap.tracker.LoginTrackerHelper;
import com.taptap.sdk.tracker.event.AuthorizationBackEvent;
import com.taptap.sdk.tracker.event.AuthorizationOpenEvent;
import com.taptap.sdk.tracker.event.AuthorizationProfileEvent;
import com.taptap.sdk.tracker.event.AuthorizationTokenEvent;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapDBConfig;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.reactor.RxBus;
import com.tds.common.reactor.functions.Action1;
import com.tds.common.tracker.TdsTrackerConfig;
import com.tds.common.tracker.TdsTrackerManager;
import com.tds.common.utils.Preconditions;

public class TapSDKHelper {
    public static final String TRACKER_ENDPOINT_IO = "openlog.tap.io";
    /**
     * Selected when the config's regionType is 0. Any other value uses TRACKER_ENDPOINT_IO.
     */
    public static final String TRACKER_ENDPOINT_DOMESTIC = "openlog.taptap.com";
    private static final String MOMENT_COMPONENT = "moment_model";
    private static final String FRIENDS_COMPONENT = "friends_model";
    private static final String EVSANOR_COMPONENT = "evsanor_model";
    private static final String FRIENDS_UI_COMPONENT = "friends_ui_model";
    private static final String ACHIEVEMENT_COMPONENT = "achievement_model";

    /**
     * Class.forName either returns a class or throws, so a true result means the class was found.
     * A missing class or a linkage error is caught as Throwable and gives false.
     */
    public static boolean hasTDSUserClz() {
        boolean ret = false;
        try {
            Class<?> bootstrapClz = Class.forName("com.tapsdk.bootstrap.account.TDSUser");
            ret = bootstrapClz != null;
        } catch (Throwable t) {
            TDSLogger.w("find tds user clz error: " + t);
        }
        return ret;
    }
    /**
     * The event listener is subscribed before the components start. Any exception from
     * initOtherComponent, including a failed precondition, is logged here instead of reaching the
     * caller.
     */
    public static void initTapSDKOther(Activity activity, TapConfig config) {
        try {
            initTrackerListener();
            //calling other part of sdk initialization
            initOtherComponent(activity,config);
        }catch (Exception e) {
            TDSLogger.e("init TapSDK error: "+ e.getMessage());
        }
    }

    /**
     * Maps each known component name to a manifest meta-data key and reads that key as a boolean.
     * An unknown name, a missing key, or absent meta-data (which fails with an exception inside
     * the try) all give false.
     */
    private static boolean isComponentLoaded(Activity activity, String componentName) {
        String metaName = null;
        if (componentName.equals(MOMENT_COMPONENT)) {
            metaName = "com.tapsdk.moment.loader";
        } else if (componentName.equals(FRIENDS_COMPONENT)) {
            metaName = "com.tapsdk.friends.loader";
        } else if (componentName.equals(EVSANOR_COMPONENT)) {
            metaName = "com.tapsdk.evsanor.loader";
        } else if (componentName.equals(FRIENDS_UI_COMPONENT)) {
            metaName = "com.tapsdk.friends.ui.loader";
        } else if (componentName.equals(ACHIEVEMENT_COMPONENT)) {
            metaName = "com.tapsdk.achievement.loader";
        } else {
            return false;
        }

        try {
            ApplicationInfo applicationInfo = activity.getApplication().getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            return metaData.getBoolean(metaName);
        } catch (Exception e) {
            TDSLogger.e("isComponentLoaded getMetaData error:" + e.getClass().getSimpleName());
        }
        return false;
    }

    private static void initTrackerListener() {
        try {
            // Subscribes to every event on the shared bus but acts only on the four authorization
            // event types and ignores the rest. Each handling call has its own try, so a throwing
            // tracker call is logged instead of reaching the subscriber.
            RxBus.getInstance().toObservable().subscribe(
                    new Action1<Object>() {
                        @Override
                        public void call(Object event) {
                            try {
                                if (event instanceof AuthorizationOpenEvent) {
                                    LoginTrackerHelper.authorizationOpen((AuthorizationOpenEvent) event);
                                } else if (event instanceof AuthorizationBackEvent) {
                                    LoginTrackerHelper.authorizationBack((AuthorizationBackEvent) event);
                                } else if (event instanceof AuthorizationTokenEvent) {
                                    LoginTrackerHelper.authorizationToken();
                                } else if (event instanceof AuthorizationProfileEvent) {
                                    LoginTrackerHelper.authorizationProfile();
                                }
                            } catch (Throwable e) {
                                TDSLogger.e(e.getMessage());
                            }
                        }
                    },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        } catch (Throwable throwable) {
            TDSLogger.e(throwable.getMessage());
        }
    }

    private static void initOtherComponent(Activity activity, TapConfig config) {
        // These checks require a non-null context and config and a non-empty clientId and
        // clientToken before any setup runs.
        Preconditions.checkNotNull(activity.getApplicationContext(), "context cannot be null");
        Preconditions.checkNotNull(config, "TapConfig cannot be null");
        Preconditions.checkStringNotEmpty(config.clientId, "TapConfig \"clientId\" filed cannot be empty");
        Preconditions.checkStringNotEmpty(config.clientToken, "TapConfig \"clientToken\" filed cannot be empty");
        // A missing channel or game version is only logged. A null tapDBConfig is replaced on the
        // caller's config object with a new TapDBConfig.
        if (config.tapDBConfig != null) {
            if (TextUtils.isEmpty(config.tapDBConfig.getChannel())) {
                TDSLogger.i("TapConfig channel is empty");
            }
            if (TextUtils.isEmpty(config.tapDBConfig.getGameVersion())) {
                TDSLogger.i("TapConfig gameVersion is empty");
            }
        } else {
            config.tapDBConfig = new TapDBConfig();
        }
        // GUID 初始化
        GUIDHelper.INSTANCE.init(activity.getApplicationContext(), config.clientId);

        // 配置精简SDK语言包
        LocalizeManager.configSDKLocalize("TapSDK", activity, "bootstrap_lang.json", config.regionType == 0);
        // Tracker registration runs last, after GUIDHelper and localization setup. regionType 0 is
        // the same condition that was passed to localization above.
        initTrackerManager(activity, config);
    }

    private static void initTrackerManager(Activity activity, TapConfig config) {
        // SP is initialized from this activity if nothing has initialized it yet.
        if (!SP.inited()) {
            SP.initialize(activity);
        }
        try {
            // The network tracker is registered only when regionType is 1. The user-event tracker
            // below is registered for every region.
            if (config.regionType == 1) {
                TDSLogger.i("begin init networkTrackerManager");
                //init networkTrackerManager
                TdsTrackerConfig networkTdsTrackerConfig = new TdsTrackerConfig.Builder()
                        .withTrackerType(3)
                        .withAccessKeyId(config.clientId)
                        .withAccessKeySecret(config.clientToken)
                        .withEndPoint(TRACKER_ENDPOINT_IO)
                        .withProjectName("tds")
                        .withLogStore("sdk-network")
                        .withSdkVersion(31300001)
                        .withSdkVersionName("3.13.0")
                        .build(activity.getApplicationContext());
                TdsTrackerManager.registerTracker(networkTdsTrackerConfig);
            }
            // The client id and token serve as the tracker's access key pair. If the network
            // tracker was registered and this build then fails, the network tracker stays
            // registered and the error is logged below.
            TDSLogger.i("begin init userEventTrackerManager");
            //init userEventTrackerManager
            TdsTrackerConfig userEventTdsTrackerConfig = new TdsTrackerConfig.Builder()
                    .withTrackerType(0)
                    .withAccessKeyId(config.clientId)
                    .withAccessKeySecret(config.clientToken)
                    .withEndPoint(config.regionType == 0 ? TRACKER_ENDPOINT_DOMESTIC : TRACKER_ENDPOINT_IO)
                    .withProjectName("tds")
                    .withLogStore("sdk-user-event")
                    .withSdkVersion(31300001)
                    .withSdkVersionName("3.13.0")
                    .build(activity.getApplicationContext());
            TdsTrackerManager.registerTracker(userEventTdsTrackerConfig);
            TDSLogger.i("initTrackerManager completed");
        } catch (Exception e) {
            TDSLogger.e("initTrackerManager:" + e.getMessage());
        }
    }

    public static boolean isRunInSandbox() {
        boolean ret;
        // Only the presence of the property matters: any non-null value gives true.
        Object target = System.getProperties().get("flag_running_in_sandbox");
        TDSLogger.i("isRunInSandbox result: " + target);
        if (target == null) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    public static boolean isRunInCanary() {
        // 通过此变量判断是否运行在灰度环境
        String value = (String) System.getProperties().get("flag_tap_canary");
        TDSLogger.i("isRunInCanary result" + value);
        return !TextUtils.isEmpty(value);
    }
}
