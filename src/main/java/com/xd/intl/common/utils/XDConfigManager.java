/*
 * Holds the single process-wide XDConfig, taken either from the object passed to init or from a
 * JSON asset file named by EnvHelper. In the asset case it is overlaid with the cached server
 * config. getXdConfig() loads lazily through the app context when init was not called, and the
 * other getters go through it. isRegionTypeCN() treats a missing config as CN.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.config.XDGServerConfig;

/**
 * 配置表管理器
 */
public class XDConfigManager {
    private XDConfig xdConfig;

    private static volatile XDConfigManager instance = null;

    private XDConfigManager() {
    }

    public static XDConfigManager getInstance() {
        if (instance == null) {
            synchronized (XDConfigManager.class) {
                if (instance == null) {
                    instance = new XDConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * A config passed in is used as given, without the cached server overlay; only the asset path
     * applies it.
     */
    public void init(Context context, XDConfig config) {
        if (config != null) {
            this.xdConfig = config;
        } else {
            String configJson = FileUtils.getJsonFromAssetsFile(context, EnvHelper.getConfigFileName());
            this.xdConfig = GsonUtils.json2Obj(configJson, XDConfig.class);

            // Must run after xdConfig is assigned, since the overlay returns early while xdConfig
            // is null.
            loadServerConfigByCache();
        }
    }

    private void loadServerConfigByCache() {
        XDGServerConfig config = LocalCacheManager.getServerConfigCache();

        updateXDConfigByServerConfig(config);
    }

    /**
     * Lazy load for callers that run before init; the result is null when the asset cannot be
     * parsed.
     */
    public XDConfig getXdConfig() {
        if (xdConfig == null) {
            String configJson = FileUtils.getJsonFromAssetsFile(LifeUtil.getApp(), EnvHelper.getConfigFileName());
            this.xdConfig = GsonUtils.json2Obj(configJson, XDConfig.class);

            loadServerConfigByCache();
        }
        return xdConfig;
    }

    public String getXDClientId() {
        return getXdConfig().clientId;
    }

    public RegionType getRegionType() {
        return getXdConfig().getRegionType();
    }

    public boolean isRegionTypeCN() {
        XDConfig config = getXdConfig();
        // A missing config counts as CN, so CN defaults apply when no config can be parsed.
        return config == null || config.getRegionType() == RegionType.CN;
    }

    public void updateXDConfigByServerConfig(XDGServerConfig xdgServerConfig) {
        if (null == xdgServerConfig) {
            return;
        }
        TDSConfig mTDSConfig = xdgServerConfig.getConfigs();
        if (null == mTDSConfig) {
            return;
        }
        if (xdConfig == null) {
            return;
        }
        // appId, serverRegion and the bind entries are always replaced, even with null; the URL
        // fields below change only when the server value is non-empty.
        xdConfig.appId = mTDSConfig.appId;
        xdConfig.serverRegion = mTDSConfig.region;
        if (!TextUtils.isEmpty(mTDSConfig.reportUrl)){
            xdConfig.reportUrl = mTDSConfig.reportUrl;
        }
        if (!TextUtils.isEmpty(mTDSConfig.logoutUrl)){
            xdConfig.logoutUrl = mTDSConfig.logoutUrl;
        }
        if (!TextUtils.isEmpty(mTDSConfig.webPayUrl)){
            xdConfig.webPayUrl = mTDSConfig.webPayUrl;
        }
        xdConfig.bindEntryList = mTDSConfig.bindEntryList;
        xdConfig.bindEntriesConfig = mTDSConfig.bindEntriesConfig;
    }

    public String getCountryOrRegion() {
        String targetCountryOrRegion = EnvHelper.getTargetCountryOrRegion();
        // A non-empty target country from EnvHelper wins over the server region.
        return TextUtils.isEmpty(targetCountryOrRegion) ? getXdConfig().serverRegion : targetCountryOrRegion;
    }

}
