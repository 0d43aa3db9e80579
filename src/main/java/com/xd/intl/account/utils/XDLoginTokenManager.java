/*
 * Refreshes the current Facebook access token once more than a day has passed since a stored time.
 * After a successful refresh, it pushes the local Facebook token to the TDSUser's server-side
 * authData if the two differ. updateThirdPlatformToken first checks that the TDSUser class loads
 * and that a user is logged in, then uses the LocalCacheManager timestamp to gate
 * updateThirdPlatformTokenWithCallback. That callback stores the time and, for a Facebook-bound
 * user with Facebook config present, calls syncTDSUserData. syncTDSUserData fetches the user in
 * the background and compares its server token with the one from getFBTokenValueMap.
 * isTokenActiveWithType separately reports token liveness per platform.
 */
package com.xd.intl.account.utils;

import android.text.TextUtils;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

import com.facebook.FacebookException;
import com.tapsdk.bootstrap.account.TDSUser;
import com.taptap.sdk.AccessToken;
import com.tds.common.isc.IscServiceManager;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.LocalCacheManager;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录Token更新类
 */
public class XDLoginTokenManager {

    public static void updateThirdPlatformToken() {

        // 需要检测是否支持TDSUser（Native SDK）
        boolean isInSdk = false;
        // TDSUser.class is resolved inside the try, so a missing class arrives as a caught
        // Throwable; isInSdk becomes true only when the lookup finishes without throwing.
        try {
            Class<?> tdsClassMode = Class.forName(TDSUser.class.getName());
            if (tdsClassMode != null) {
                isInSdk = true;
            }
        } catch (Throwable e) {
            TDSLogger.w(e.getMessage());
        }
        // 不在Native SDK中，则直接返回，不进行下面的操作
        if (!isInSdk) {
            return;
        }

        // 未登录状态下返回
        XDGUser currentUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        if (currentUser == null){
            return;
        }

        // A stored time of 0 means nothing has been recorded yet, so the first call only records
        // the current time and refreshes nothing.
        long lastUpdateTime = LocalCacheManager.getLastUpdateTokenTime();
        long currentTime = System.currentTimeMillis();
        if (lastUpdateTime == 0) {
            LocalCacheManager.setUpdateTokenTime(currentTime);
        } else {
            // A refresh runs only after more than 86,400,000 ms (24 hours). For example, a time
            // stored 25 hours ago triggers it, while one stored 23 hours ago does nothing.
            if (currentTime - lastUpdateTime > 24 * 60 * 60 * 1000) { // 距上次更新超过一天
                updateThirdPlatformTokenWithCallback(new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean value, XDGError error) {

                        // Stores the moment of the check, not of the callback, whether the refresh
                        // succeeded or failed. If no Facebook token is active, no callback runs
                        // and the stored time stays, so the next call checks again.
                        LocalCacheManager.setUpdateTokenTime(currentTime);

                        // value is a Boolean unboxed here; every callback path in
                        // updateThirdPlatformTokenWithCallback passes a non-null true or false.
                        if (value && error == null) {

                            // 检测完登录的列表，进行是否需要更新TDSUser的数据
                            XDConfig xdgConfig = XDConfigManager.getInstance().getXdConfig();
                            if (xdgConfig == null) {
                                // config is null, return.
                                return;
                            }

                            // currentUser was captured before the asynchronous refresh, so its
                            // bound accounts are read as they were at the time of the check.
                            List<String> resultList = currentUser.getBoundAccounts();
                            if (resultList == null || resultList.isEmpty()) {
                                // no bound accounts, return.
                                return;
                            }

                            // A TAP_TAP binding needs no work. Each FACEBOOK entry triggers a sync
                            // when Facebook config exists, so a list naming Facebook twice syncs
                            // twice.
                            for (String loginType : resultList) {
                                if (LoginEntryType.TAP_TAP.getName().equalsIgnoreCase(loginType)) {
                                    // nothing to do.

                                } else if (LoginEntryType.FACEBOOK.getName().equalsIgnoreCase(loginType)) {
                                    if (xdgConfig.facebookConfig != null) {
                                        // 做facebook token的同步操作
                                        syncTDSUserData();
                                    }
                                }
                            }
                        }

                    }
                });
            }
        }

    }

    /**
     * For TAP_TAP, FACEBOOK and TWITTER, this returns the platform's own check. Every other type,
     * and any of these three whose check throws, reaches the warning and returns true.
     */
    public static boolean isTokenActiveWithType(LoginEntryType type){

        // 接下来的token的判断，各个平台可以细分，暂时默认返回true
        if (type == LoginEntryType.TAP_TAP){
            try {
                // TapTap counts as active when a current token exists and its access_token is
                // non-empty.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                return accessToken != null && !TextUtils.isEmpty(accessToken.access_token);
            } catch (Throwable e) {
                e.printStackTrace();
                TDSLogger.e("check TapTap token active error:" + e.getMessage());
            }
        } else if (type == LoginEntryType.FACEBOOK){
            try {
                return com.facebook.AccessToken.isCurrentAccessTokenActive();
            } catch (Throwable e) {
                e.printStackTrace();
                TDSLogger.e("check facebook token active error:" + e.getMessage());
            }
        } else if (type == LoginEntryType.TWITTER){
            try {
                // Twitter is queried through the "XDThirdLogin" service. A null or non-Boolean
                // result fails in the cast or unboxing, lands in the catch and so yields true.
                return (Boolean) IscServiceManager.service("XDThirdLogin").method("isTwitterTokenActive").call();
            } catch (Throwable e) {
                e.printStackTrace();
                TDSLogger.e("check Twitter token active error:" + e.getMessage());
            }
        }
        TDSLogger.w(type.getName() + " type is unsupported to check currently on Native SDK, default is true");
        return true;
    }

    /**
     * The callback runs after an asynchronous refresh, with true on success or false plus an
     * XDGError with code -1 on failure, or when the Facebook calls throw. If no Facebook token is
     * active, nothing is called back.
     */
    public static void updateThirdPlatformTokenWithCallback(final Callback<Boolean> callback) {
        try {
            TDSLogger.i("updateThirdPlatformToken check facebook token.");
            if (com.facebook.AccessToken.isCurrentAccessTokenActive()) {
                TDSLogger.i("updateThirdPlatformToken start refresh facebook token.");
                com.facebook.AccessToken.refreshCurrentAccessTokenAsync(new com.facebook.AccessToken.AccessTokenRefreshCallback() {
                    @Override
                    public void OnTokenRefreshed(com.facebook.AccessToken accessToken) {
                        TDSLogger.i("refresh Facebook accessToken OnTokenRefreshed.");
                        if (callback != null) {
                            callback.onCallback(true, null);
                        }
                    }

                    @Override
                    public void OnTokenRefreshFailed(FacebookException exception) {
                        // Builds one message used for the log and for both message fields of the
                        // XDGError, with fixed text when the exception is null.
                        String errorMessage = "refresh Facebook accessToken error, " + (exception == null ? "exception is null" : exception.getMessage());
                        TDSLogger.e(errorMessage);
                        if (callback != null) {
                            callback.onCallback(false, new XDGError(-1, errorMessage, errorMessage));
                        }
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
            TDSLogger.w("refreshFBToken error: " + e.getMessage());

            if (callback != null) {
                callback.onCallback(false, new XDGError(-1, "refreshFBToken error: " + e.getMessage(), e.getMessage()));
            }

        }
    }

    /**
     * Errors here are only logged; neither the fetch nor the association reports back to
     * updateThirdPlatformToken.
     */
    private static void syncTDSUserData() {
        try {
            TDSUser tdsUser = TDSUser.getCurrentUser();
            if (tdsUser == null){
                // nothing to do
                return;
            }

            // The fetch runs on the io scheduler, and its result is delivered on the Android main
            // thread.
            tdsUser.fetchInBackground().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LCObject>() {
                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onNext(LCObject lcuser) {
                    if (lcuser instanceof TDSUser) {
                        final TDSUser tdsUser = ((TDSUser) lcuser);
                        // Expects serverData to hold authData as a map whose "facebook" entry is a
                        // map with "access_token" and "uid"; any other shape is skipped without
                        // logging.
                        Object authDataRow = tdsUser.getServerData().get("authData");
                        if (authDataRow instanceof Map) {
                            Object facebookAuthDataRow = ((Map) authDataRow).get("facebook");
                            if (facebookAuthDataRow instanceof Map) {
                                Map facebookAuthData = (Map) facebookAuthDataRow;
                                String serverAccessToken = (String) facebookAuthData.get("access_token");
                                String facebookUserId = (String) facebookAuthData.get("uid");

                                Map<String, String> fbTokenValueMap = getFBTokenValueMap();
                                if (fbTokenValueMap != null && !fbTokenValueMap.isEmpty()) {
                                    String localUserID = fbTokenValueMap.get("userID");
                                    String localAccessToken = fbTokenValueMap.get("access_token");
                                    // Sends an update only for the same Facebook user with a
                                    // differing token. For example, uid "123" both locally and on
                                    // the server with tokens "A" versus "B" sends "A"; a different
                                    // uid or equal tokens send nothing.
                                    if (TextUtils.equals(localUserID, facebookUserId) && !TextUtils.equals(serverAccessToken, localAccessToken)) {
                                        // put local token to serverAuthData
                                        facebookAuthData.put("access_token", localAccessToken);

                                        // 更新服务器的token值
                                        tdsUser.associateWithAuthData(facebookAuthData, "facebook").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LCUser>() {

                                            @Override
                                            public void onSubscribe(Disposable disposable) {

                                            }

                                            @Override
                                            public void onNext(LCUser user) {
                                                // The returned user is logged only when debug
                                                // logging is enabled; a failed association is logged
                                                // in onError.
                                                if (EnvHelper.isLogDebuggable()){
                                                    TDSLogger.i("saveInBackground accept: " + user.toString());
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable throwable) {
                                                TDSLogger.e("saveInBackground error: " + throwable.getMessage());
                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    TDSLogger.e("fetchInBackground error: " + throwable.getMessage());
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            TDSLogger.e("syncTDSUserData error: " + e.getMessage());
        }
    }

    /**
     * Returns null when there is no current Facebook token or reading it throws. Otherwise it
     * returns a new map with "access_token" and "userID" for whichever values are non-empty, so
     * the map may be empty.
     */
    public static Map<String, String> getFBTokenValueMap() {
        Map<String, String> fbTokenMap = null;
        try {
            com.facebook.AccessToken facebookAccessToken = com.facebook.AccessToken.getCurrentAccessToken();
            if (facebookAccessToken != null){
                fbTokenMap = new HashMap<>();
                String accessToken = facebookAccessToken.getToken();
                if (!TextUtils.isEmpty(accessToken)) {
                    fbTokenMap.put("access_token", accessToken);
                }

                String userId = facebookAccessToken.getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    fbTokenMap.put("userID", userId);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            TDSLogger.w("getFBToken error: " + e.getMessage());
        }
        return fbTokenMap;
    }

}
