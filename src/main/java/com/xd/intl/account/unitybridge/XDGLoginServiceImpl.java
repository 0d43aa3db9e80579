/*
 * Bridge implementation that turns string arguments from the calling side into account-module
 * calls and sends every asynchronous result back as a JSON string. Login-type names are resolved
 * through LoginEntriesHelper, and the results are built as maps serialised by BridgeJsonHelper.
 * User results use the shape {"user", "error"}, and the other calls use {"success"} and/or
 * {"error"}. Methods given an empty type string return without ever invoking their callback.
 */
package com.xd.intl.account.unitybridge;

import android.text.TextUtils;
import android.util.Log;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.impl.TDSGlobalAccountComponent;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.account.utils.XDLoginTokenManager;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * XDGLoginService的UnityBridge实现类
 */
public class XDGLoginServiceImpl implements XDGLoginService {

    /**
     * The tag uses the interface's simple name, so log lines carry "XDGLoginService" rather than
     * the Impl class name.
     */
    private final static String TAG =  XDGLoginService.class.getSimpleName();

    @Override
    public void login(String loginConfigName, final BridgeCallback tempCallback) {
        Log.i(TAG, "login");

        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("loginConfigName = " + loginConfigName);
        }
        // An empty config returns silently, and the bridge callback is never called.
        if (TextUtils.isEmpty(loginConfigName)) return;
        String[] entryNames = loginConfigName.split(",");
        // Needed because a string made only of commas, such as "," or ",,", splits to a
        // zero-length array once Java drops trailing empty strings.
        if (entryNames.length <= 0) return;
        LoginEntriesConfig.Builder builder = new LoginEntriesConfig.Builder();
        for (String entryName: entryNames) {
            LoginEntryType entryType = null;
            try {
                // Entries are trimmed, so "a, b" resolves "a" and "b". Names that throw or resolve
                // to null are skipped, so a config where no name resolves still reaches login with
                // an empty builder.
                entryType = LoginEntriesHelper.getLoginEntryTypeByName(entryName.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (entryType != null) builder.addLoginEntry(entryType);
        }
        XDGAccount.login(builder.build(), new Callback<XDGUser>() {
            @Override
            public void onCallback(XDGUser result, XDGError error) {
                tempCallback.onResult(constructorUserForBridge(result, error));
            }
        });
    }

    @Override
    public void loginByType(String loginType, final BridgeCallback tempCallback) {
        // An empty type returns without a callback, so the caller gets no result at all.
        if (TextUtils.isEmpty(loginType)) return;
        XDGAccount.loginByType(LoginEntriesHelper.getLoginTypeForLogin(loginType),new Callback<XDGUser>() {
            @Override
            public void onCallback(XDGUser result, XDGError error) {
                tempCallback.onResult(constructorUserForBridge(result, error));
            }
        });
    }

    @Override
    public void addUserStatusChangeCallback(final BridgeCallback tempCallback) {
        Log.i(TAG, "addUserStatusChangeCallback");

        // The bridge callback may fire many times, once for every status change reported, each
        // with {"code", "message"}.
        XDGAccount.addUserStatusChangeCallback(new XDGUserStatusChangeCallback() {
            @Override
            public void userStatusChange(int code, String message) {
                Map<String, Object> map = new HashMap<>();
                map.put("code", code);
                map.put("message", message);
                tempCallback.onResult(BridgeJsonHelper.object2JsonString(map));
            }
        });
    }

    @Override
    public void getUser(final BridgeCallback tempCallback) {
        Log.i(TAG, "getUser");
        XDGAccount.getUser(new Callback<XDGUser>() {
            @Override
            public void onCallback(XDGUser result, XDGError error) {
                tempCallback.onResult(constructorUserForBridge(result, error));
            }
        });

    }

    @Override
    public void showUserCenter() {
        Log.i(TAG, "showUserCenter");
        XDGAccount.openUserCenter();
    }

    @Override
    public void logout() {
        Log.i(TAG, "logout");
        XDGAccount.logout();
    }

    @Override
    public void syncTDSAccount(final BridgeCallback tempCallback) {
        // The session-token request runs on an IO thread, and its result is handled on the Android
        // main thread before being sent back.
        TDSGlobalAccountComponent.INSTANCE.connectTDSServer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<TapSessionToken>() {
                    @Override
                    public void onSuccess(TapSessionToken data) {
                        // A success carrying no object or an empty token is reported in the same
                        // error shape as a real failure:
                        // {"error":{"success":false,"code":-1,"errorMsg":...}}.
                        if (data == null || TextUtils.isEmpty(data.sessionToken)) {
                            Map<String, Object> errorMap = new HashMap<>(3);
                            errorMap.put("success", false);
                            errorMap.put("code", -1);
                            // The token value is added to the message only when the object exists,
                            // giving "obj=null" or "obj=, v=<value>".
                            final String errorMsg = "" + "fetch tap session token result is empty: obj=" + (data == null ? "null" : ", v=" + data.sessionToken);
                            errorMap.put("errorMsg", errorMsg);

                            Map<String, Map<String, Object>> resultMap = new HashMap<>(1);
                            resultMap.put("error", errorMap);
                            tempCallback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
                        } else {
                            // A valid result is sent as just {"sessionToken": value}, with no
                            // success flag.
                            Map<String, String> resultMap = new HashMap<>(1);
                            resultMap.put("sessionToken", data.sessionToken);
                            tempCallback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, XDGError e) {
                        Map<String, Object> errorMap = new HashMap<>(3);
                        errorMap.put("success", false);
                        errorMap.put("code", -1);
                        // getMessage and getDetailDebugMsg are concatenated, so a null from either
                        // appears as the text "null".
                        final String errorMsg = "" + "fetch tap session token result error: " + e.getMessage() + ", detail: " +
                                e.getDetailDebugMsg();
                        errorMap.put("errorMsg", errorMsg);

                        Map<String, Map<String, Object>> resultMap = new HashMap<>(1);
                        resultMap.put("error", errorMap);
                        tempCallback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
                    }
                }));
    }

    @Override
    public void accountCancellation() {
        XDGAccount.accountCancellation();
    }

    @Override
    public void bindByType(String loginType, final BridgeCallback callback) {
        if (TextUtils.isEmpty(loginType)) return;
        XDGAccount.bindByType(LoginEntriesHelper.getLoginTypeForLogin(loginType), new XDGBindResultCallback() {
            @Override
            public void onBindResult(boolean result, XDGError error) {
                // Always sends "success"; the "error" object with code and detail message is added
                // only on failure when an error object is present.
                Map<String, Object> map = new HashMap<>();
                map.put("success", result);
                if (!result && error != null) {
                    Map<String, Object> param = new HashMap<>(2);
                    param.put("code", error.getCode());
                    param.put("errorMsg", error.getDetailDebugMsg());
                    map.put("error", param);
                }
                callback.onResult(BridgeJsonHelper.object2JsonString(map));
            }
        });
    }

    @Override
    public void updateThirdPlatformTokenWithCallback(final BridgeCallback callback) {
        XDLoginTokenManager.updateThirdPlatformTokenWithCallback(new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean result, XDGError error) {
                // Uses the same {"success", "error"} shape as bindByType, so callers can parse
                // both alike.
                Map<String, Object> map = new HashMap<>();
                map.put("success", result);
                if (!result && error != null) {
                    Map<String, Object> param = new HashMap<>(2);
                    param.put("code", error.getCode());
                    param.put("errorMsg", error.getDetailDebugMsg());
                    map.put("error", param);
                }
                callback.onResult(BridgeJsonHelper.object2JsonString(map));
            }
        });
    }

    @Override
    public void getFacebookToken(final BridgeCallback callback) {
        // A non-null token map is serialised exactly as returned. On null the error code is sent
        // as the string "-1", while other methods send numbers.
        Map<String, String> map = XDLoginTokenManager.getFBTokenValueMap();
        if (map != null) {
            callback.onResult(BridgeJsonHelper.object2JsonString(map));
        } else {
            Map<String, Object> param = new HashMap<>(2);
            param.put("code", "-1");
            param.put("errorMsg", "error get facebook token.");
            Map<String, Map<String, Object>> errorResult = Collections.singletonMap("error", param);
            callback.onResult(BridgeJsonHelper.object2JsonString(errorResult));
        }
    }

    @Override
    public void isTokenActiveWithType(String loginType, final BridgeCallback callback) {
        if (TextUtils.isEmpty(loginType)) return;
        // Sends a single {"success": boolean} saying whether the resolved type's token is active;
        // there is no error branch.
        Map<String, Object> map = Collections.singletonMap("success", XDLoginTokenManager.isTokenActiveWithType(LoginEntriesHelper.getLoginTypeForLogin(loginType)));
        callback.onResult(BridgeJsonHelper.object2JsonString(map));
    }

    /**
     * User and error are checked separately, so the JSON may hold "user", "error", both, or
     * neither ("{}" when both are null). The error keys here are "error_msg" and "extra_data",
     * unlike the "errorMsg" used by the other methods.
     */
    private String constructorUserForBridge(XDGUser user, XDGError error) {
        Map<String, Object> resultMap = new HashMap<>(2);
        if (user != null) {
            Map<String, Object> map = new HashMap<>(4);
            map.put("userId", user.getId());
            map.put("name", user.getName());
            map.put("loginType", user.getLoginTypeEntryName());

            // A null bound-account list is sent as an empty JSON array rather than null.
            List<String> boundAccounts = user.getBoundAccounts() == null ?
                    new ArrayList<String>() : user.getBoundAccounts(); 
            map.put("nickName", user.getNickName());
            map.put("avatar", user.getAvatar());
            map.put("boundAccounts", boundAccounts);

            // The token fields are nested under "token" inside the user object and read from the
            // user's access token, which this code expects to be non-null whenever a user is
            // present.
            Map<String, Object> tokenMap = new HashMap<>(5);
            tokenMap.put("kid", user.getAccessToken().getKid());
            tokenMap.put("accessToken", user.getAccessToken().getKid());
            tokenMap.put("tokenType", user.getAccessToken().getTokenType());
            tokenMap.put("macKey", user.getAccessToken().getMacKey());
            tokenMap.put("macAlgorithm", user.getAccessToken().getMacAlgorithm());
            map.put("token", tokenMap);

            resultMap.put("user", map);
        }
        if (error != null) {
            Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("code", error.getCode());
            errorMap.put("error_msg", error.getMessage());
            errorMap.put("extra_data", error.getErrorDataMap());
            resultMap.put("error", errorMap);
        }
        return BridgeJsonHelper.object2JsonString(resultMap);
    }

}
