/*
 * Builds and keeps one ArgumentsLoader that carries channel, app, device and identity values for
 * requests. Building happens only when initAfterAgreementAgreed is called. Until then
 * getArgumentsLoader logs a warning and returns null. The device id is chosen once at build time:
 * the CN region prefers the GUID, then the old guest id, then the session guest id, while other
 * regions use the session guest id.
 */
package com.xd.intl.common.net;

import android.os.Build;
import android.text.TextUtils;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.TapDBConfig;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.intl.common.net.client.ArgumentsLoader;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.DeviceUtils;
import com.xd.intl.common.utils.GUIDHelper;
import com.xd.intl.common.utils.GoogleAdsIdUtils;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.OldSdkGuestIDHelper;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

public class CommonParameterManager {
    private volatile static CommonParameterManager sInstance;

    /**
     * Stays null until initAfterAgreementAgreed runs, and is never rebuilt after that. Later
     * changes to region, channel or ids are not reflected in it.
     */
    private ArgumentsLoader argumentsLoader;

    private CommonParameterManager() {
    }

    public static CommonParameterManager getInstance() {
        if (sInstance == null) {
            synchronized (CommonParameterManager.class) {
                if (sInstance == null) {
                    sInstance = new CommonParameterManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Builds the loader only when none exists, so repeated calls keep the first result.
     */
    public void initAfterAgreementAgreed() {
        if (argumentsLoader == null) {
            argumentsLoader = buildCommonParameter();
        }
    }

    public ArgumentsLoader getArgumentsLoader() {
        if (argumentsLoader == null) {
            // Only logs; it does not build the loader, so callers must handle a null return.
            TDSLogger.w("argumentsLoader is null, please call initAfterAgreedAgreement() method first.");
        }
        return argumentsLoader;
    }

    private ArgumentsLoader buildCommonParameter() {
        String channel = "";
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        // The channel stays the empty string if the config, its TapSDK config or its TapDB config
        // is missing.
        if (null != xdConfig && null != xdConfig.tapSdkConfig && null != xdConfig.tapSdkConfig.tapDBConfig) {
            channel = xdConfig.tapSdkConfig.tapDBConfig.channel;
        }
        // This is the default device id. It is replaced below only in the CN region and only by a
        // non-empty value.
        String did = CurrentSessionDataManager.getInstance().getGuestUniqueID();

        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            // 只有 CN 才使用私有的 GUID 方案，GLOBAL 还是维持不变
            String guid = GUIDHelper.INSTANCE.getUID();
            // An empty GUID falls through to the old guest id. If both are empty, the session
            // guest id from above is kept.
            if (!TextUtils.isEmpty(guid)) {
                did = guid;
            } else {
                //保底方案
                String oldGuestID = OldSdkGuestIDHelper.getOldGuestID();
                if (!TextUtils.isEmpty(oldGuestID)) {
                    did = oldGuestID;
                }
            }
        }

        ArgumentsLoader.Builder builder = new ArgumentsLoader.Builder();
        // The timestamp and ads id are supplied as callbacks rather than fixed values, so they are
        // read whenever the loader invokes them, not at build time.
        builder.argumentsMethod(new ArgumentsLoader.ArgumentsMethod() {
            @Override
            public long getTimestamp() {
                return System.currentTimeMillis();
            }

            @Override
            public String getGoogleAdsId() {
                return GoogleAdsIdUtils.getGoogleAdsIdSync();
            }
        }).channel(channel)
                .sdkVersion("6.10.4")
                .appVersionNum(DeviceUtils.getPackageVersionCode(LifeUtil.getApp()))
                .appVersionName(DeviceUtils.getPackageVersion(LifeUtil.getApp()))
                .location(DeviceUtils.getCountry(LifeUtil.getApp()))
                .did(did)
                .setOrigDid(GUIDHelper.INSTANCE.getUID())
                .androidId(DeviceUtils.getAndroidId(LifeUtil.getApp()))
                .resolution(DeviceUtils.getScreenResolution(LifeUtil.getApp()))
                .cpu(DeviceUtils.getCpuInfo())
                .memory(DeviceUtils.getTotalRAM())
                .platform("Android")
                .osVersion(DeviceUtils.getOSVersion())
                .brand(DeviceUtils.getDeviceName())
                .model(Build.MODEL)
                .packageName(LifeUtil.getApp().getPackageName())
                .packageSignature(DeviceUtils.getPackageSignature(LifeUtil.getApp()));
        // Every other value is captured once here. The original device id is always the raw GUID,
        // even where the device id differs. For example, in a global region the device id is the
        // session guest id, while the original device id is still the GUID.
        return builder.build();
    }
}
