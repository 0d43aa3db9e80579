/*
 * Persists SDK state as key-value entries. Server config, region info and agreement config are
 * turned into JSON strings with GsonUtils and parsed back into their bean types. Flags, timestamps
 * and the chosen pay type are stored as plain values. Each method opens its store with SP.getSP on
 * every call instead of keeping it in a field. Every getter reads the same key its paired setter
 * writes.
 */
package com.xd.intl.common.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.config.XDGServerConfig;
import com.xd.intl.common.entities.AgreementConfig;

public class LocalCacheManager {

    /**
     * Store name passed to SP.getSP by every method except the pay-type pair.
     */
    private static final String SP_KEY_LOCAL_CONFIG = "sp_key_local_config";
    private static final String KEY_LOCAL_CONFIG = "key_local_config";
    private static final String KEY_LOCAL_REGION_INFO = "key_local_region_info";

    // 标记当前同意的服务协议中，推送服务是否开启
    private static final String KEY_CURRENT_AGREED_KR_PUSH_SERVICE_ENABLE = "key_current_agreed_kr_push_service_enable";

    // 上次更新 token 的时间
    private static final String KEY_LAST_UPDATE_TOKEN_TIME = "key_last_update_token_time";

    // 本地缓存的服务协议
    private static final String KEY_LOCAL_AGREEMENT_CONFIG = "key_local_agreement_config";

    // 第一次启动的时间
    private static final String KEY_GAME_FIRST_OPEN_TS = "key_game_first_open_ts";

    // 用户最后选择的支付方式
    private static final String KEY_LAST_USER_SELECTED_PAY_TYPE = "key_last_user_selected_pay_type";

    /**
     * When nothing was saved, json2Obj receives null, and the annotation marks that the result may
     * be null.
     */
    @Nullable
    public static XDGServerConfig getServerConfigCache() {
        final SP serverConfigCache = SP.getSP(SP_KEY_LOCAL_CONFIG);
        final String json = serverConfigCache.getString(KEY_LOCAL_CONFIG, null);
        return GsonUtils.json2Obj(json, XDGServerConfig.class);
    }

    /**
     * Replaces any earlier config as a whole with the JSON from GsonUtils.obj2Json.
     */
    public static void saveServerConfig(final XDGServerConfig serverConfig) {
        final SP serverConfigCache = SP.getSP(SP_KEY_LOCAL_CONFIG);
        serverConfigCache.putString(KEY_LOCAL_CONFIG, GsonUtils.obj2Json(serverConfig));
    }

    /**
     * Region info shares the server config's store under its own key and is parsed into
     * XDGRegionInfo the same way.
     */
    public static XDGRegionInfo getRegionInfoCache() {
        final SP serverConfigCache = SP.getSP(SP_KEY_LOCAL_CONFIG);
        final String json = serverConfigCache.getString(KEY_LOCAL_REGION_INFO, null);
        return GsonUtils.json2Obj(json, XDGRegionInfo.class);
    }

    public static void saveRegionInfo(final XDGRegionInfo regionInfo) {
        final SP serverConfigCache = SP.getSP(SP_KEY_LOCAL_CONFIG);
        serverConfigCache.putString(KEY_LOCAL_REGION_INFO, GsonUtils.obj2Json(regionInfo));
    }

    /**
     * 判断当前服务协议中是否启用推送服务，默认启用
     */
    public static boolean isCurrentAgreementPushServiceEnable() {
        // Returns true until setCurrentAgreementPushServiceEnable has written a value.
        return SP.getSP(SP_KEY_LOCAL_CONFIG).getBoolean(KEY_CURRENT_AGREED_KR_PUSH_SERVICE_ENABLE, true);
    }

    /**
     * 设置当前服务协议中是否启用推送服务
     */
    public static void setCurrentAgreementPushServiceEnable(boolean enable) {
        SP.getSP(SP_KEY_LOCAL_CONFIG).putBoolean(KEY_CURRENT_AGREED_KR_PUSH_SERVICE_ENABLE, enable);
    }

    /**
     * 获取上次更新 token 的时间
     */
    public static long getLastUpdateTokenTime() {
        // 0L means no update has been recorded, so a caller subtracting it from the current time
        // sees the whole epoch-millisecond count as the age.
        return SP.getSP(SP_KEY_LOCAL_CONFIG).getLong(KEY_LAST_UPDATE_TOKEN_TIME, 0L);
    }

    /**
     * 设置上次更新 token 的时间
     */
    public static void setUpdateTokenTime(long timeInMillis) {
        // Stored exactly as given, with no range check.
        SP.getSP(SP_KEY_LOCAL_CONFIG).putLong(KEY_LAST_UPDATE_TOKEN_TIME, timeInMillis);
    }

    /**
     * 获取本地缓存的服务协议
     */
    @Nullable
    public static AgreementConfig getServerAgreementConfigCache() {
        // Same JSON round trip as the server config, so the result may be null when nothing has
        // been cached.
        final SP serverConfigCache = SP.getSP(SP_KEY_LOCAL_CONFIG);
        final String json = serverConfigCache.getString(KEY_LOCAL_AGREEMENT_CONFIG, null);
        return GsonUtils.json2Obj(json, AgreementConfig.class);
    }

    /**
     * 缓存服务协议
     */
    public static void saveServerAgreementConfig(final AgreementConfig agreementConfig) {
        final SP serverConfigCache = SP.getSP(SP_KEY_LOCAL_CONFIG);
        serverConfigCache.putString(KEY_LOCAL_AGREEMENT_CONFIG, GsonUtils.obj2Json(agreementConfig));
    }


    /**
     * Writes the current epoch milliseconds as a decimal string only when the stored value is null
     * or empty. Repeated calls therefore keep the time of the first one.
     */
    public static void initGameLaunchTimeFirst() {
        if (TextUtils.isEmpty(getGameLaunchTime())) {
            final String currentTime = String.valueOf(System.currentTimeMillis());
            SP.getSP(SP_KEY_LOCAL_CONFIG).putString(KEY_GAME_FIRST_OPEN_TS, currentTime);
        }
    }

    /**
     * Returns null until initGameLaunchTimeFirst has run once.
     */
    public static String getGameLaunchTime() {
        return SP.getSP(SP_KEY_LOCAL_CONFIG).getString(KEY_GAME_FIRST_OPEN_TS, null);
    }

    /**
     * 保存 SDK 支付中用户最后选择的支付方式
     */
    public static void saveUserSelectedPayType(String payType) {
        // A null or empty payType is ignored, which keeps the previously saved choice. Both
        // pay-type methods open the store named by KEY_LOCAL_CONFIG, so save and read stay paired.
        if (!TextUtils.isEmpty(payType)) {
            SP.getSP(KEY_LOCAL_CONFIG).putString(KEY_LAST_USER_SELECTED_PAY_TYPE, payType);
        }
    }

    /**
     * 获取 SDK 支付中用户最后选择的支付方式
     */
    public static String getLastUserSelectedPayType() {
        // Returns null if no pay type has been saved.
        return SP.getSP(KEY_LOCAL_CONFIG).getString(KEY_LAST_USER_SELECTED_PAY_TYPE, null);
    }


}
