/*
 * Signs in with Steam through a web page in SteamAuthActivity. login makes a fresh random UUID
 * state and registers a one-shot receiver on "broadcast_steam_auth". It then builds the auth URL
 * from a region host, passed through HostReplaceUtil, adding the client id, app id, auth type,
 * state and callback URL. A success broadcast is accepted only when its "state" equals the stored
 * value and its token is not empty; otherwise a failure with a specific message is reported.
 * release clears the stored state.
 */
package com.xd.third.login.impl;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tds.common.net.util.HostReplaceUtil;
import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.third.login.ui.SteamAuthActivity;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class SteamSignInImpl extends AbstractSignInTask {
    /**
     * CN region base host; getSteamAuthUrl passes it through HostReplaceUtil before use.
     */
    private static final String CN_STEAM_AUTH_HOST = "https://steam-auth-cn.example/";
    private static final String GLOBAL_STEAM_AUTH_HOST = "https://steam-auth-global.example/";

    /**
     * State of the current attempt. It is replaced on each login and compared with the state
     * echoed back, so a result carrying an earlier attempt's state is rejected.
     */
    private String randomStateSignature;

    public SteamSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void release() {
        super.release();
        // Clears the state of the finished or abandoned attempt.
        randomStateSignature = null;
    }

    @Override
    public void login() {
        super.login();
        TDSLogger.i("[AuthorizationLogger] Steam SignIn");

        // Without a host activity the auth screen cannot start, so login ends with no callback.
        if (mFragment == null || mFragment.getActivity() == null) {
            return;
        }

        // 生成 steam 登录随机标志
        randomStateSignature = UUID.randomUUID().toString();

        final SimpleLocalBroadcastManager simpleLocalBroadcastManager = SimpleLocalBroadcastManager.getBroadCastManager("broadcast_steam_auth");
        // 注销之前的 Broadcast 接收器
        simpleLocalBroadcastManager.unRegisterReceiver();
        // 注册 Broadcast
        simpleLocalBroadcastManager.registerReceiver(new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(int resultCode, Map<String, Object> resultParams) {
                // 注销 Broadcast
                simpleLocalBroadcastManager.unRegisterReceiver();

                // For code 0 the checks run in order: params present, state matches, token not
                // empty. Each failed check sets its own message, and only a full pass returns
                // early with a success. Any exception in these checks becomes a failure carrying
                // the exception message, for example a map value that is not a String.
                if (resultCode == 0) {
                    String errorMsg = null;
                    try {
                        if (resultParams != null) {
                            String localState = (String) resultParams.get("state");
                            if (randomStateSignature.equals(localState)) {
                                String grantType = (String) resultParams.get("grantType");
                                String token = (String) resultParams.get("token");
                                if (!TextUtils.isEmpty(token)) {
                                    // SignInToken gets the Steam type, the token, three empty
                                    // strings and then the grant type.
                                    mCallback.signInSuccess(LoginEntryType.STEAM, new SignInToken(LoginEntryType.STEAM.getType(), token, "", "", "", grantType));
                                    return;
                                } else {
                                    errorMsg = "Steam login token is empty";
                                }

                            } else {
                                errorMsg = "Steam login state is empty or not match";
                            }
                        } else {
                            errorMsg = "Steam login params is empty";
                        }
                    } catch (Exception e) {
                        errorMsg = "Steam login on receive error: "
                                + e.getMessage();
                        TDSLogger.e(errorMsg);
                    }
                    mCallback.signInFailed(LoginEntryType.STEAM, errorMsg);
                } else if (resultCode == 1) {
                    mCallback.signInCancel(LoginEntryType.STEAM);
                } else {
                    // Any code other than 0 or 1 fails with the map's "reason" entry, or with
                    // "invalid result" when the map is null.
                    String reason = resultParams == null ? "invalid result" : (String) resultParams.get("reason");
                    mCallback.signInFailed(LoginEntryType.STEAM, reason);
                }

            }
        });
        String steamAuthUrl = getSteamAuthUrl();

        Uri steamUri = null;
        // Any exception while parsing ends login with a failure callback before the activity
        // starts.
        try {
            steamUri = Uri.parse(steamAuthUrl);
        } catch (Exception e) {
            mCallback.signInFailed(LoginEntryType.STEAM, "parse steam authorization url error, please check.");
            return;
        }
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        Uri.Builder builder = steamUri.buildUpon();
        // Without a config, client_id and app_id are left out of the URL.
        if (xdConfig != null) {
            builder.appendQueryParameter("client_id", xdConfig.clientId);
            builder.appendQueryParameter("app_id", xdConfig.appId);
        }
        // Lower-casing with Locale.US keeps the device locale from changing letters, as the
        // Turkish dotless i rule would.
        builder.appendQueryParameter("auth_type", LoginEntryType.STEAM.getName().toLowerCase(Locale.US));
        // This same state value is echoed back and compared in the receiver.
        builder.appendQueryParameter("state", randomStateSignature);
        builder.appendQueryParameter("callback_url", "https://api.example/v1/auth/steam/callback");

        steamAuthUrl = builder.build().toString();
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("Steam authorization url: " + steamAuthUrl);
        }

        Intent intent = new Intent(mFragment.getActivity(), SteamAuthActivity.class);
        intent.putExtra("extra_bundle_url", steamAuthUrl);
        // Started with plain startActivity, because the result returns by broadcast.
        mFragment.startActivity(intent);
    }

    /**
     * Picks the CN or global host by region, then uses whatever host HostReplaceUtil returns for
     * it.
     */
    private String getSteamAuthUrl() {
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            return HostReplaceUtil.getInstance().getReplacedHost(CN_STEAM_AUTH_HOST);
        } else {
            return HostReplaceUtil.getInstance().getReplacedHost(GLOBAL_STEAM_AUTH_HOST);
        }
    }
}
