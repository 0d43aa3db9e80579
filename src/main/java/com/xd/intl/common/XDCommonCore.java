/*
 * Runs the SDK's start-up and serves its shared public calls. init and initWithConfig both go
 * through internalInit, which loads the local config and agreement cache and then holds everything
 * else until the user accepts the agreement. Once the agreement is accepted,
 * initAfterAgreementAgreed sets a first region guess and sets up device info. It then starts the
 * TapSDK and trackers, and starts each optional module that the manifest marks as bundled. Only
 * then does it set initialized, report back, and fetch server config and the IP-based region in
 * the background. The held Activity, mXdConfig and the initialized flag are shared by all later
 * calls, and the tracking calls pass straight to XDGTrackerManager.
 */
package com.xd.intl.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tapsdk.bootstrap.TapBootstrap;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapDBConfig;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.tracker.TdsTrackerConfig;
import com.tds.common.tracker.TdsTrackerManager;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.Lang;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGAgreement;
import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.IExitCallback;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.callback.XDGInitCallback;
import com.xd.intl.common.config.XDGServerConfig;
import com.xd.intl.common.entities.AgreementConfig;
import com.xd.intl.common.firebase.FirebaseConfigManager;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.Api;
import com.xd.intl.common.net.CommonParameterManager;
import com.xd.intl.common.tracker.XDGTrackerManager;
import com.xd.intl.common.tracker.ads.ADsSdkHelper;
import com.xd.intl.common.tracker.aliyun.CloudLogHelper;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.DeviceUtils;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.GUIDHelper;
import com.xd.intl.common.utils.GoogleAdsIdUtils;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.common.utils.HttpUtils;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.LocalCacheManager;
import com.xd.intl.common.utils.LocationUtil;
import com.xd.intl.common.utils.NetworkStatusHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.TapSDKHelper;
import com.xd.intl.common.utils.XDAgreementManager;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.WebViewDialogFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance carries the init state for the process. A second init after success is refused
 * rather than repeated. The CN or non-CN region type from XDConfigManager splits the agreement
 * flow and the tracker setup.
 */
class XDCommonCore extends AbstractTDS {

    /**
     * Module ids accepted by isModuleLoaded. Each maps to one manifest meta-data boolean key, and
     * any other string counts as not loaded.
     */
    private static final String MODULE_ACCOUNT = "xd_module_account";
    private static final String MODULE_PAYMENT = "xd_module_payment";
    private static final String MODULE_THIRD_LOGIN = "xd_module_third_login";
    private static final String MODULE_THIRD_TRACK = "xd_module_third_track";
    private static final String MODULE_SHARE = "xd_module_share";
    private static final String MODULE_THIRD_LOGIN_CN = "xd_module_third_login_cn";
    private static final String MODULE_SHARE_CN = "xd_module_share_cn";

    /**
     * 检查模块是否已编译导入
     */
    private boolean isModuleLoaded(Activity activity, String moduleName) {
        // Translates the module id into its meta-data key. The app's manifest must declare that
        // key as true for the module's start-up in initOtherComponent to run.
        String metaDataKey;
        if (MODULE_ACCOUNT.equals(moduleName)) {
            metaDataKey = "com.xd.intl.account.loader";
        } else if (MODULE_PAYMENT.equals(moduleName)) {
            metaDataKey = "com.xd.intl.payment.loader";
        } else if (MODULE_THIRD_LOGIN.equals(moduleName)) {
            metaDataKey = "com.xd.third.login.loader";
        } else if (MODULE_THIRD_TRACK.equals(moduleName)) {
            metaDataKey = "com.xd.third.track.loader";
        } else if (MODULE_SHARE.equals(moduleName)) {
            metaDataKey = "com.xd.share.loader";
        } else if (MODULE_THIRD_LOGIN_CN.equals(moduleName)) {
            metaDataKey = "com.xd.third.logincn.loader";
        } else if (MODULE_SHARE_CN.equals(moduleName)) {
            metaDataKey = "com.xd.share.cn.loader";
        } else {
            return false; // 未知模块
        }

        // Reads the application's manifest meta-data. If the app declares none, metaData is null
        // and getBoolean throws, which the catch turns into false. A key that is absent also
        // yields false, because that is Bundle.getBoolean's default.
        try {
            ApplicationInfo appInfo = activity.getApplication().getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            return metaData.getBoolean(metaDataKey);
        } catch (Exception e) {
            TDSLogger.w("isModuleLoaded error: " + e.getMessage());
            return false;
        }
    }

    /**
     * The effective config taken from XDConfigManager during internalInit. It is null until then,
     * so report, initOtherComponent and initTrackerManager depend on init having passed the
     * clientId check.
     */
    private XDConfig mXdConfig;

    /**
     * Weak, so the SDK does not keep the launching Activity alive. Every user of it goes through
     * get(), which returns null once the activity has been collected.
     */
    private WeakReference<Activity> mWeakRefActivity;

    // 初始化与否的标识
    private volatile boolean initialized = false;

    /**
     * Optional hook set by setExitHandler. When the agreement is declined it is called instead of
     * System.exit(0).
     */
    private IExitCallback exitCallback;

    /**
     * Logs a warning on every false result, so guarded entry points such as storeReview and
     * getRegionInfo leave a trace when called too early.
     */
    @Override
    public boolean isInitialized() {
        if (!initialized) {
            TDSLogger.w("sdk not initialized!");
        }
        return initialized;
    }

    /**
     * Sets the SDK's own string resources first, then passes the matching id to the TapSDK
     * localization, so both layers switch language together.
     */
    @Override
    public void setLanguage(int lang) {
        Res.INSTANCE.init(lang);
        setupTapSDKLanguage(lang);
    }

    /**
     * Maps the SDK language index to the id used by LocalizeManager. The two numbering schemes
     * differ: for example, 1 becomes 3 and 3 becomes 6.
     */
    private void setupTapSDKLanguage(int lang) {
        // 根据传入的语言ID设置语言
        int gcsLanguageId = 4;

        if (lang == 0) {
            gcsLanguageId = 1;
        } else if (lang == 1) {
            gcsLanguageId = 3;
        } else if (lang == 2) {
            gcsLanguageId = 2;
        } else if (lang != 6) {
            if (lang == 5) {
                gcsLanguageId = 5;
            } else if (lang == 3) {
                gcsLanguageId = 6;
            } else if (lang == 4) {
                gcsLanguageId = 7;
            } else {
                gcsLanguageId = 0;
            }
        }
        // Throwable is caught, so a missing or incompatible localization class at runtime only
        // logs and does not break setLanguage.
        try {
            LocalizeManager.changeGameSelectedLanguage(gcsLanguageId);
        } catch (Throwable t) {
            t.printStackTrace();
            TDSLogger.w("setupTapSDKLanguage error: " + t.getMessage());
        }
    }

    /**
     * Starts the third-party parts after the agreement is accepted. If the activity has already
     * been collected, nothing in this method runs.
     */
    private void initOtherComponent() {
        Activity activity = mWeakRefActivity.get();
        if (activity == null) {
            return;
        }
        //初始化广告 SDK
        ADsSdkHelper.initADsSDK(activity);
        // The whole TapSDK setup is wrapped in a catch for Throwable. A null tapDBConfig or absent
        // classes therefore only log, and the module start-up below still proceeds.
        try {
            if (mXdConfig.tapSdkConfig != null) {
                // Channel priority: the ads helper's channel wins. If it is empty, the configured
                // TapDB channel is used. If both are empty, an empty string is used, so setChannel
                // never receives null.
                String channelId = ADsSdkHelper.getChannelName(activity);
                String xdChannel = mXdConfig.tapSdkConfig.tapDBConfig.channel;
                if (TextUtils.isEmpty(channelId)) {
                    if (!TextUtils.isEmpty(xdChannel)) {
                        channelId = xdChannel;
                    } else {
                        channelId = "";
                    }
                }
                TapDBConfig tapDBConfig = new TapDBConfig();
                tapDBConfig.setGameVersion(mXdConfig.tapSdkConfig.tapDBConfig.gameVersion);
                tapDBConfig.setEnable(mXdConfig.tapSdkConfig.tapDBConfig.enable);
                tapDBConfig.setChannel(channelId);

                // 0: 国内, 1: 海外
                int clientRegionType = 0;
                if (!XDConfigManager.getInstance().isRegionTypeCN()) {
                    clientRegionType = 1;
                }
                TapConfig tapConfig = new TapConfig.Builder()
                        .withAppContext(activity)
                        .withRegionType(clientRegionType)
                        .withClientId(mXdConfig.tapSdkConfig.clientId)
                        .withClientToken(mXdConfig.tapSdkConfig.clientToken)
                        .withServerUrl(mXdConfig.tapSdkConfig.serverUrl)
                        .withTapDBConfig(tapDBConfig)
                        .build();
                // If TapBootstrap's classes are absent at runtime, the NoClassDefFoundError sends
                // the same config to TapSDKHelper's alternate init.
                try {
                    TapBootstrap.init(activity, tapConfig);
                } catch (NoClassDefFoundError e) {
                    TapSDKHelper.initTapSDKOther(activity, tapConfig);
                }
            }
        } catch (Throwable e) {
            TDSLogger.w(e.getMessage());
        }

        // Started after the TapSDK attempt, whether or not that attempt succeeded.
        XDGTrackerManager.getInstance().init();

        // account
        if (isModuleLoaded(activity, MODULE_ACCOUNT)) {
            try {
                Class<?> clazz = Class.forName("com.xd.intl.account.IscXDAccountService");
                // 注册ISC服务
                IscServiceManager.register(clazz);
                // 初始化模块
                IscServiceManager.service("XDAccount").method("init").call(activity);
                TDSLogger.i("init account module success");
            } catch (ClassNotFoundException | IscException e) {
                e.printStackTrace();
                TDSLogger.w("init account module failed: " + e.getMessage());
            }
        }
        // payment
        if (isModuleLoaded(activity, MODULE_PAYMENT)) {
            try {
                Class<?> clazz = Class.forName("com.xd.intl.payment.IscXDPaymentService");
                // 注册ISC服务
                IscServiceManager.register(clazz);
                // 初始化模块
                IscServiceManager.service("XDPayment").method("init").call(activity);
                TDSLogger.i("init payment module success");
            } catch (ClassNotFoundException | IscException e) {
                e.printStackTrace();
                TDSLogger.w("init payment module failed: " + e.getMessage());
            }
        }
        // third-login
        if (isModuleLoaded(activity, MODULE_THIRD_LOGIN)) {
            try {
                Class<?> clazz = Class.forName("com.xd.third.login.isc.IscThirdLoginService");
                // 注册ISC服务
                IscServiceManager.register(clazz);
                // 初始化模块
                IscServiceManager.service("XDThirdLogin").method("init").call(activity);
                TDSLogger.i("init third-login module success");
            } catch (ClassNotFoundException | IscException e) {
                e.printStackTrace();
                TDSLogger.w("init third-login module failed: " + e.getMessage());
            }
        }
        // third-logincn（国内登录）
        if (isModuleLoaded(activity, MODULE_THIRD_LOGIN_CN)) {
            try {
                Class<?> clazz = Class.forName("com.xd.third.logincn.isc.IscThirdLoginCNService");
                // 注册ISC服务
                IscServiceManager.register(clazz);
                // 初始化模块
                IscServiceManager.service("XDThirdLoginCN").method("init").call(activity);
                TDSLogger.i("init third-logincn module success");
            } catch (ClassNotFoundException | IscException e) {
                e.printStackTrace();
                TDSLogger.w("init third-logincn module failed: " + e.getMessage());
            }
        }
        // third-track
        if (isModuleLoaded(activity, MODULE_THIRD_TRACK)) {
            try {
                Class<?> clazz = Class.forName("com.xd.thrid.track.isc.IscThirdTrackService");
                // 注册ISC服务
                IscServiceManager.register(clazz);
                // 初始化模块
                IscServiceManager.service("XDThirdTrack").method("init").call(activity);
                TDSLogger.i("init third-track module success");
            } catch (ClassNotFoundException | IscException e) {
                e.printStackTrace();
                TDSLogger.w("init third-track module failed: " + e.getMessage());
            }
        }
        // share_cn（国内分享）
        if (isModuleLoaded(activity, MODULE_SHARE_CN)) {
            try {
                Class<?> clazz = Class.forName("com.xd.share.cn.isc.IscXDShareService");
                // 注册ISC服务
                IscServiceManager.register(clazz);
                // 初始化模块
                IscServiceManager.service("XDShare").method("init").call(activity);
                TDSLogger.i("init XDShare module success");
            } catch (ClassNotFoundException | IscException e) {
                e.printStackTrace();
                TDSLogger.w("init XDShare module failed: " + e.getMessage());
            }
        }

        //注册网络日志上报（仅海外）
        initTrackerManager();
    }

    /**
     * Registers the network-log tracker only outside CN. The TapSDK client id and token serve as
     * its access key pair, so a null tapSdkConfig throws here, and the catch logs it.
     */
    private void initTrackerManager() {
        try {
            if (!XDConfigManager.getInstance().isRegionTypeCN()) {
                TdsTrackerConfig projectConfig = new TdsTrackerConfig.Builder()
                        .withTrackerType(2)
                        .withAccessKeyId(mXdConfig.tapSdkConfig.clientId)
                        .withAccessKeySecret(mXdConfig.tapSdkConfig.clientToken)
                        .withEndPoint("openlog.tap.io")
                        .withProjectName("tds")
                        .withLogStore("sdk-network")
                        .withSdkVersion(6010004)
                        .withSdkVersionName("6.10.4")
                        .build(LifeUtil.getApp().getApplicationContext());
                TdsTrackerManager.registerTracker(projectConfig);
            }
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
    }

    /**
     * Uses only the bundled config file. This is the same path as initWithConfig with a null
     * override.
     */
    @Override
    public void init(Activity activity, XDGInitCallback tempCallback) {
        internalInit(activity, null, tempCallback);
    }

    /**
     * The caller's tdsConfig is passed to XDConfigManager.init together with the activity. The
     * clientId check in internalInit applies to the result.
     */
    @Override
    public void initWithConfig(Activity activity, XDConfig tdsConfig, XDGInitCallback tempCallback) {
        internalInit(activity, tdsConfig, tempCallback);
    }

    /**
     * @param tdsConfig 业务层配置，可为 null
     */
    private void internalInit(Activity activity, XDConfig tdsConfig, XDGInitCallback tempCallback) {
        //初始时间统计（在各个模块初始化前调用，保证第一时间）
        LocalCacheManager.initGameLaunchTimeFirst();
        //初始化完成
        if (initialized) {
            // A repeat call after success reports false with a message and changes nothing.
            // tempCallback is used directly here and on the config error below, so it must be
            // non-null.
            tempCallback.initCallback(false, "sdk has been initialized. ");
            return;
        } else {
            // Replaces the stored reference only when it is empty, already collected, or points to
            // a different activity. Re-running init for the same live activity keeps the existing
            // WeakReference.
            Activity mActivity = null;
            if (this.mWeakRefActivity != null) {
                mActivity = this.mWeakRefActivity.get();
            }
            if (mActivity == null || mActivity != activity) {
                this.mWeakRefActivity = new WeakReference<>(activity);
            }
        }
        // The application is captured here. initTrackerManager and getRegionInfo later read it
        // through LifeUtil.getApp().
        LifeUtil.init(activity);

        /* 初始化业务层配置 XDConfig.json -> XDConfig，须在使用配置前调用 */
        XDConfigManager.getInstance().init(activity, tdsConfig);

        // 加载协议缓存
        XDAgreementManager.getInstance().load();

        //将已经初始化完毕的config文件赋值
        mXdConfig = XDConfigManager.getInstance().getXdConfig();
        // A missing config or an empty clientId ends init with false. GUID setup below needs
        // clientId, so nothing further runs. initialized stays false, so init can be tried again.
        if (mXdConfig == null || TextUtils.isEmpty(mXdConfig.clientId)) {
            tempCallback.initCallback(false, "transform local config file: XDConfig.json error, please check!");
            return;
        }

        //1.初始化guid
        GUIDHelper.INSTANCE.init(activity.getApplicationContext(), mXdConfig.clientId);
        //2.初始化单例 GlobalUserStore 类
        GlobalUserStore.INSTANCE.init();
        // 3.初始化云日志
        CloudLogHelper.init(activity);

        //协议部分
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            //国内：已签署国内协议时才初始化设备信息
            if (XDAgreementManager.getInstance().isCNAgreementSigned()) {
                // In CN, device properties are only set up when the CN agreement was already
                // signed in an earlier session.
                CloudLogHelper.initImmutableDeviceProperties();
            }
            // In CN the agreement check runs at once from local state, with no network fetch
            // before it.
            checkAgreement(tempCallback);
        } else {
            // Outside CN, if this session's cached agreement is already signed for its region,
            // device info and common parameters are set up before the fetch.
            // initAfterAgreementAgreed calls initSkynetWithDeviceInfo a second time later.
            AgreementConfig agreementConfig = XDAgreementManager.getInstance().getCurSessionAgreementConfig();
            if (agreementConfig != null
                    && XDAgreementManager.getInstance().isGlobalAgreementSigned(agreementConfig.agreementRegion)) {
                CloudLogHelper.initImmutableDeviceProperties();
                initSkynetWithDeviceInfo();
            }
            // The loading indicator stays up until the fetch returns. It is dismissed in the
            // callback and again in initAfterAgreementAgreed.
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
            XDAgreementManager.getInstance().fetchAgreementConfig(new Callback<AgreementConfig>() {
                @Override
                public void onCallback(AgreementConfig agreementConfig, XDGError e) {
                    TDSToastManager.instance().dismiss();
                    //agreementConfig 可能为空，check
                    checkAgreement(tempCallback);
                }
            });
        }
    }

    /**
     * Leaves the agreement decision to XDAgreementManager, and only an explicit TRUE continues
     * init. FALSE, null or an error all count as declined: the process then ends through the exit
     * hook or System.exit(0), and tempCallback is never called.
     */
    private void checkAgreement(XDGInitCallback tempCallback) {
        XDAgreementManager.getInstance().checkAgreement(mWeakRefActivity.get(), new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean isAgreed, XDGError e) {
                if (Boolean.TRUE.equals(isAgreed)) {
                    initAfterAgreementAgreed(tempCallback);
                } else {
                    if (exitCallback != null) {
                        exitCallback.onExit();
                    } else {
                        System.exit(0);
                    }
                }
            }
        });
    }

    /**
     * The order matters. A locale-based region is stored first, so the components have a region
     * before the IP lookup ends. Then device info, then components, and only then is initialized
     * set and the caller told true.
     */
    private void initAfterAgreementAgreed(XDGInitCallback tempCallback) {
        CurrentSessionDataManager.getInstance().setCurrentRegionInfo(LocationUtil.getLocalLocationParam(mWeakRefActivity.get()));

        //初始化用户设备相应信息
        initSkynetWithDeviceInfo();

        //各个组件的初始化
        initOtherComponent();

        //回调初始化结果
        initialized = true;
        // This path tolerates a null callback and reports success with an empty message.
        if (tempCallback != null) {
            tempCallback.initCallback(initialized, "");
        }
        TDSToastManager.instance().dismiss();

        //国内相关接口请求
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            //获取合规信息
            XDAgreementManager.getInstance().fetchAgreementConfig(null);
        }
        //拉取配置进行更新，不影响
        fetchServiceConfigData(new Callback<XDGServerConfig>() {
            @Override
            public void onCallback(XDGServerConfig serverConfig, XDGError e) {
                //国际版才计算地区
                if (!XDConfigManager.getInstance().isRegionTypeCN()) {
                    // Outside CN, a parsed IP region replaces the locale guess. Otherwise the last
                    // cached IP region is used, and if there is none, the locale-based value set
                    // earlier stays.
                    requestIpInterface4RegionInfo(new Callback<XDGRegionInfo>() {
                        @Override
                        public void onCallback(XDGRegionInfo xdgRegionInfo, XDGError e) {
                            if (xdgRegionInfo != null && e == null) {
                                CurrentSessionDataManager.getInstance().setCurrentRegionInfo(xdgRegionInfo);
                            } else {
                                XDGRegionInfo regionInfoCache = LocalCacheManager.getRegionInfoCache();
                                if (regionInfoCache != null) {
                                    CurrentSessionDataManager.getInstance().setCurrentRegionInfo(regionInfoCache);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts the advertising-id fetch on an io thread with an empty callback, so the result is
     * dropped here. It then fills the common request parameters, which this class only does after
     * agreement.
     */
    private void initSkynetWithDeviceInfo() {
        //fetch gaid，无其他业务进行接口调用，可不处理返回结果
        GoogleAdsIdUtils.fetchGoogleAdsIdAsync(mWeakRefActivity.get()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber(new Callback<String>() {
                    @Override
                    public void onCallback(String gaid, XDGError e) {
                    }
                }));

        //协议同意后初始化通用请求参数
        CommonParameterManager.getInstance().initAfterAgreementAgreed();
    }

    /**
     * 拉取配置资源
     */
    private void fetchServiceConfigData(final Callback<XDGServerConfig> serviceCallback) {
        // Trace log, printed only when debug logging is enabled.
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("fetchServiceConfigData ----->");
        }

        //获取服务端相关配置信息
        Api.getInstance().getCommonApiService()
                .fetchTDSCoreConfig()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver(new OnNetReqResultListener<XDGServerConfig>() {
                    @Override
                    public void onSuccess(XDGServerConfig serverConfig) {
                        // Applied before the caller's callback, so the caller already sees the
                        // updated XDConfigManager state.
                        convertServerConfig(serverConfig, null);
                        if (serviceCallback != null) {
                            serviceCallback.onCallback(serverConfig, null);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, XDGError tdsServerError) {
                        if (serviceCallback != null) {
                            serviceCallback.onCallback(null, tdsServerError);
                        }
                    }
                }));
    }


    /**
     * Always dismisses the loading indicator. It persists and applies the server config only when
     * the config is non-null and there is no error. The only caller passes a null error, so a null
     * config is the one skipped case.
     */
    private void convertServerConfig(XDGServerConfig serverConfig, XDGError tdsServerError) {
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("fetchServiceConfigData.serverConfig:" + serverConfig + ", tdsServerError: " + tdsServerError);
        }
        TDSToastManager.instance().dismiss();
        if (serverConfig != null && tdsServerError == null) {
            LocalCacheManager.saveServerConfig(serverConfig);
            XDConfigManager.getInstance().updateXDConfigByServerConfig(serverConfig);
        }
    }

    /**
     * Push toggling needs a signed-in user. With no user, or if reading the user throws, userId
     * stays empty and the call does nothing.
     */
    @Override
    public void setCurrentUserPushServiceEnable(boolean enable) {
        String userId = "";
        try {
            XDGUser user = GlobalUserStore.INSTANCE.getCurrentXDUser();
            if (user != null) {
                userId = String.valueOf(user.getId());
            }
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(userId)) {
            FirebaseConfigManager.getInstance().enableFirebaseMessage(userId, enable);
        }
    }

    /**
     * Returns false when there is no user, without asking Firebase.
     */
    @Override
    public boolean isCurrentUserPushServiceEnable() {
        String userId = "";
        try {
            XDGUser user = GlobalUserStore.INSTANCE.getCurrentXDUser();
            if (user != null) {
                userId = String.valueOf(user.getId());
            }
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            e.printStackTrace();
        }
        return !TextUtils.isEmpty(userId) && FirebaseConfigManager.getInstance().isFirebaseMessageEnabled(userId);
    }

    /**
     * Opens the customer-service web page with device, user and role details. Only parameters
     * whose names already appear in the configured reportUrl's query are sent.
     */
    @Override
    public void report(String serverId, String roleId, String roleName, String channelUserId) {
        // When the anti-shake check returns true, the call is dropped.
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        //客服：web页面需要添加参数： client_id, server_id, user_id, role_id, role_name, region, access_token
        //拼接参数
        Uri cachedUri = null;
        // A null reportUrl makes Uri.parse throw NullPointerException. cachedUri then stays null,
        // and the call ends with a log.
        try {
            cachedUri = Uri.parse(mXdConfig.reportUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cachedUri == null) {
            TDSLogger.e("open report error , can't transform report url");
            return;
        }
        // Names taken from the configured URL's query. Their values are discarded, and new values
        // come from paramsMap.
        Set<String> keySet = cachedUri.getQueryParameterNames();
        Map<String, String> paramsMap = new HashMap<>();
        if (!TextUtils.isEmpty(mXdConfig.clientId)) {
            paramsMap.put("client_id", mXdConfig.clientId);
        }
        if (!TextUtils.isEmpty(serverId)) {
            paramsMap.put("server_id", serverId);
        }
        if (!TextUtils.isEmpty(roleId)) {
            paramsMap.put("role_id", roleId);
        }
        if (!TextUtils.isEmpty(roleName)) {
            paramsMap.put("role_name", roleName);
        }

        String region = XDConfigManager.getInstance().getCountryOrRegion();
        if (!TextUtils.isEmpty(region)) {
            paramsMap.put("region", region);
        }
        // The token's kid is sent as access_token, and only if a token is present.
        if (GlobalUserStore.INSTANCE.getCurrentAccessToken() != null) {
            XDAccessToken xdAccessToken = GlobalUserStore.INSTANCE.getCurrentAccessToken();
            if (xdAccessToken != null) {
                paramsMap.put("access_token", xdAccessToken.getKid());
            }
        }
        // A signed-in SDK user's id takes priority. Otherwise channelUserId is sent as is, even
        // when it is empty or null.
        if (GlobalUserStore.INSTANCE.getCurrentXDUser() != null) {
            paramsMap.put("user_id", String.valueOf(GlobalUserStore.INSTANCE.getCurrentXDUser().getId()));
        } else {
            paramsMap.put("user_id", channelUserId);
        }
        paramsMap.put("sdk_ver", "6.10.4");
        paramsMap.put("sdk_lang", Lang.langToSimpleLocal(Res.INSTANCE.getLang()));
        paramsMap.put("app_ver", "");
        paramsMap.put("app_ver_code", "");
        paramsMap.put("res", DeviceUtils.getScreenResolution(mWeakRefActivity.get()));
        paramsMap.put("cpu", DeviceUtils.getCpuInfo());
        paramsMap.put("mem", DeviceUtils.getTotalRAM());
        paramsMap.put("pt", "Android");
        paramsMap.put("os", DeviceUtils.getOSVersion());
        paramsMap.put("brand", DeviceUtils.getDeviceName());
        paramsMap.put("mod", Build.MODEL);
        String gameName = "";
        if (!TextUtils.isEmpty(mXdConfig.gameName)) {
            gameName = mXdConfig.gameName;
        }
        paramsMap.put("game_name", gameName);
        // Whitelist filter. For example, a reportUrl with the query ?client_id=&user_id= sends
        // just those two parameters, whatever else was gathered above.
        for (Iterator<Map.Entry<String, String>> iterator = paramsMap.entrySet().iterator(); iterator.hasNext(); ) {
            if (!keySet.contains(iterator.next().getKey())) {
                iterator.remove();
            }
        }
        // Rebuilds the base address from scheme, authority and path only, dropping the original
        // query and fragment. HttpUtils.buildUri then appends the filtered map.
        Uri.Builder builder = new Uri.Builder()
                .scheme(cachedUri.getScheme())
                .authority(cachedUri.getAuthority())
                .path(cachedUri.getPath());
        Uri endUri = HttpUtils.buildUri(builder.build(), paramsMap);
        // 参数含 access_token，日志中只输出地址和参数名
        TDSLogger.i("reportUrl:" + builder.build().toString());
        TDSLogger.i("paramsMap:" + paramsMap.keySet().toString());
        // The dialog title comes from the tds_custom_service string in the current SDK language.
        WebViewDialogFragment fragment = WebViewDialogFragment.newInstance(Res.getStringValue(mWeakRefActivity.get(), "tds_custom_service"), endUri.toString());
        fragment.show(mWeakRefActivity.get().getFragmentManager(), WebViewDialogFragment.TAG);
    }

    /**
     * The tracking entry points below pass straight to XDGTrackerManager, with no init or
     * double-tap checks.
     */
    @Override
    public void trackUser(String channelUserId) {
        XDGTrackerManager.getInstance().trackUser(channelUserId);
    }

    @Override
    public void trackUser() {
        XDGTrackerManager.getInstance().trackUser();
    }

    @Override
    public void trackRole(String serverId, String roleId, String roleName, int level) {
        XDGTrackerManager.getInstance().trackRole(serverId, roleId, roleName, level);
    }

    @Override
    public void setAFCustomerId(String customerId) {
        XDGTrackerManager.getInstance().setAFCustomerId(customerId);
    }

    @Override
    public void trackEvent(String eventName) {
        XDGTrackerManager.getInstance().trackEvent(eventName);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        XDGTrackerManager.getInstance().trackEvent(eventName, params);
    }

    @Override
    public void trackAchievement() {
        XDGTrackerManager.getInstance().trackAchievement();
    }

    @Override
    public void eventCompletedTutorial() {
        XDGTrackerManager.getInstance().eventCompletedTutorial();
    }

    @Override
    public void eventCreateRole() {
        XDGTrackerManager.getInstance().eventCreateRole();
    }

    /**
     * Three guards come before opening the store: a repeated tap, no init yet, or an activity that
     * is no longer alive.
     */
    @Override
    public void storeReview() {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        if (!isInitialized()) {
            return;
        }

        if (ActivityUtils.isActivityNotAlive(mWeakRefActivity.get())) {
            return;
        }
        // First tries the market: URI pinned to the Play Store app package. If that throws, for
        // example with ActivityNotFoundException when that app is absent, it falls back to the web
        // listing in any handler. If both fail, the first error's message is logged.
        try {
            Uri uri = Uri.parse("market://details?id=" + mWeakRefActivity.get().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            mWeakRefActivity.get().startActivity(intent);
        } catch (Exception | Error e) {
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + mWeakRefActivity.get().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mWeakRefActivity.get().startActivity(intent);
            } catch (Exception | Error e2) {
                TDSLogger.e(e.getMessage());
            }
        }
    }

    /**
     * Result order: a fresh IP lookup, then the cached IP region, then a locale-based guess. The
     * callback always gets a null error, so a non-null answer is always delivered when
     * initialized.
     */
    @Override
    public void getRegionInfo(final Callback<XDGRegionInfo> finalCallback) {
        if (!isInitialized()) {
            return;
        }
        if (finalCallback == null) {
            TDSLogger.w("your callback is null.");
            return;
        }

        // When offline, the network is skipped and the fallback chain is used directly.
        if (NetworkStatusHelper.isNetworkAvailable(LifeUtil.getApp())) {
            requestIpInterface4RegionInfo(new Callback<XDGRegionInfo>() {
                @Override
                public void onCallback(XDGRegionInfo xdgRegionInfo, XDGError e) {
                    if (xdgRegionInfo != null && e == null) {
                        finalCallback.onCallback(xdgRegionInfo, null);
                    } else {
                        XDGRegionInfo regionInfoCache = LocalCacheManager.getRegionInfoCache();
                        if (regionInfoCache != null) {
                            finalCallback.onCallback(regionInfoCache, null);
                        } else {
                            finalCallback.onCallback(LocationUtil.getLocalLocationParam(LifeUtil.getApp()), null);
                        }
                    }
                }
            });
        } else {
            XDGRegionInfo regionInfoCache = LocalCacheManager.getRegionInfoCache();
            if (regionInfoCache != null) {
                finalCallback.onCallback(regionInfoCache, null);
            } else {
                finalCallback.onCallback(LocationUtil.getLocalLocationParam(LifeUtil.getApp()), null);
            }
        }
    }

    /**
     * Never returns null. It returns an empty list when there is no session config or it has no
     * agreements.
     */
    @Override
    public List<XDGAgreement> getAgreementList() {
        AgreementConfig agreementConfig = XDAgreementManager.getInstance().getCurSessionAgreementConfig();
        if (agreementConfig != null && agreementConfig.agreements != null) {
            return agreementConfig.agreements;
        }
        return Collections.emptyList();
    }

    /**
     * Shows the given URL in a web dialog with an empty title. An empty or null URL only logs.
     */
    @Override
    public void showDetailAgreement(String agreementUrl) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }
        if (!TextUtils.isEmpty(agreementUrl)) {
            WebViewDialogFragment fragment = WebViewDialogFragment.newInstance("", agreementUrl);
            if (!fragment.isAdded()) {
                fragment.show(mWeakRefActivity.get().getFragmentManager(), WebViewDialogFragment.TAG);
            }
        } else {
            TDSLogger.e("can't open detail agreement, agreementBean is null or agreement url is empty, please check!");
        }
    }

    /**
     * Can be set before init, because it is read only when the agreement is declined.
     */
    @Override
    public void setExitHandler(IExitCallback callback) {
        this.exitCallback = callback;
    }

    /**
     * Fetches the IP-based region as a raw JSON string and parses it with Gson. On success the
     * region is tagged with locationInfoType "ip" and cached before the callback, so later
     * fallbacks can read it. An empty body or unparsable JSON becomes an XDGError with code -1.
     * Network failures pass the server error through, and a null finalCallback is allowed.
     */
    private void requestIpInterface4RegionInfo(Callback<XDGRegionInfo> finalCallback) {
        Api.getInstance().getIpApiService()
                .getAreaInformation()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver(new OnNetReqResultListener<String>() {
                    @Override
                    public void onSuccess(String serverRegionJsonStr) {
                        if (!TextUtils.isEmpty(serverRegionJsonStr)) {
                            //获取地区信息
                            XDGRegionInfo regionInfo = GsonUtils.json2Obj(serverRegionJsonStr, XDGRegionInfo.class);
                            if (regionInfo != null) {
                                regionInfo.locationInfoType = "ip";
                                LocalCacheManager.saveRegionInfo(regionInfo);
                                if (finalCallback != null) {
                                    finalCallback.onCallback(regionInfo, null);
                                }
                            } else if (finalCallback != null) {
                                finalCallback.onCallback(null, new XDGError(-1, "serverRegionJsonStr can't be parsed to region info."));
                            }
                        } else {
                            if (finalCallback != null) {
                                finalCallback.onCallback(null, new XDGError(-1, "serverRegionJsonStr is null or empty."));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errCode, XDGError tdsServerError) {
                        if (finalCallback != null) {
                            finalCallback.onCallback(null, tdsServerError);
                        }
                    }
                }));
    }
}
