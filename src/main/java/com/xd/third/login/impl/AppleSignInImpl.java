/*
 * Signs in with Apple through a web page. login registers a one-shot receiver on the
 * "broadcast_apple_auth" channel, builds the Apple authorize URL with getAppleAuthUrl and opens
 * AppleAuthActivity with it. The receiver turns the broadcast result code into a success, cancel
 * or failure call on the shared callback and then unregisters itself. The receiver is registered
 * before the activity starts, so a result sent right away still has a listener.
 */
package com.xd.third.login.impl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.third.login.ui.AppleAuthActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class AppleSignInImpl extends AbstractSignInTask {

    public AppleSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    /**
     * Left empty because the result comes back through the local broadcast, not through
     * startActivityForResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void login() {
        super.login();
        TDSLogger.i("[AuthorizationLogger] Apple SignIn");
        // Without a host activity there is nothing to start the auth screen from, so login ends
        // quietly and no callback fires.
        if (mFragment == null || mFragment.getActivity() == null) {
            return;
        }
        final SimpleLocalBroadcastManager simpleLocalBroadcastManager = SimpleLocalBroadcastManager.getBroadCastManager("broadcast_apple_auth");
        // Clearing a receiver left over from an earlier attempt keeps a single listener on this
        // channel, so one result gives one callback.
        simpleLocalBroadcastManager.unRegisterReceiver();
        simpleLocalBroadcastManager.registerReceiver(new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(int resultCode, Map<String, Object> resultParams) {
                // Code 0 is success with the code and identity token in the map, 1 is a user
                // cancel, and any other code is a failure that passes on the "reason" entry, or
                // "invalid result" when the map is null.
                if (resultCode == 0) {
                    String code = (String)resultParams.get("xdg_apple_code");
                    String idToken = (String)resultParams.get("xdg_apple_token");
                    // SignInToken gets the Apple type, the identity token, an empty string and
                    // then the authorization code.
                    mCallback.signInSuccess(LoginEntryType.APPLE, new SignInToken(LoginEntryType.APPLE.getType(), idToken, "", code));
                } else if (resultCode == 1) {
                    mCallback.signInCancel(LoginEntryType.APPLE);
                } else {
                    String reason = resultParams == null ? "invalid result" : (String)resultParams.get("reason");
                    mCallback.signInFailed(LoginEntryType.APPLE, reason);
                }

                // Unregistering after the first result makes the receiver one-shot.
                simpleLocalBroadcastManager.unRegisterReceiver();
            }
        });

        String appleAuthUrl = getAppleAuthUrl();
        // The full URL is logged only when debug logging is on.
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("Apple authorization url: " + appleAuthUrl);
        }
        Activity rawActivity = mFragment.getActivity();
        Intent intent = new Intent(rawActivity, AppleAuthActivity.class);
        intent.putExtra("extra_bundle_url", appleAuthUrl);
        // Started with plain startActivity, because the answer returns by broadcast.
        rawActivity.startActivity(intent);
    }

    /**
     * Without a config this falls back to the bare relative callback path and an empty client id.
     * Otherwise the host is picked by region (CN or other) and by release or test environment,
     * then put in front of the callback path. Each value is URL-encoded as UTF-8, so "code
     * id_token" becomes "code+id_token". It returns null only if UTF-8 encoding is refused.
     */
    private String getAppleAuthUrl() {

        String serviceName = "";
        String redirectUri = "/api/login/v1/apple/web/callback";
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        if (config != null) {
            String host;
            if (config.getRegionType() == RegionType.CN) {
                host = EnvHelper.isReleaseEnv() ? "https://login-cn.example" : "https://test-login-cn.example";
            } else {
                host = EnvHelper.isReleaseEnv() ? "https://login-global.example" : "https://test-login-global.example";
            }

            if (config.appleConfig != null) {
                serviceName = config.appleConfig.serviceId;
            }
            redirectUri = host + "/api/login/v1/apple/web/callback";
        }
        try {
            redirectUri = java.net.URLEncoder.encode(redirectUri, "utf-8");
            String responseType = java.net.URLEncoder.encode("code id_token", "utf-8");
            String scope = java.net.URLEncoder.encode("name email", "utf-8");
            serviceName = java.net.URLEncoder.encode(serviceName, "utf-8");
            // form_post makes Apple send the result as a POST to the redirect URI instead of
            // placing it in the URL.
            return "https://appleid.apple.com/auth/authorize?"
                    + "client_id=" + serviceName
                    + "&redirect_uri=" + redirectUri
                    + "&response_type=" + responseType
                    + "&response_mode=form_post"
                    + "&scope=" + scope;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;

    }
}
