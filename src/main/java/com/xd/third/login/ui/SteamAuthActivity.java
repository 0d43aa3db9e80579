package com.xd.third.login.ui;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign in with Steam on the XD Steam auth page, which redirects to the callback_url with the state it was given, the
 * token and its grant type; SteamSignInImpl checks them.
 */
public class SteamAuthActivity extends WebAuthActivity {

    public SteamAuthActivity() {
        super("broadcast_steam_auth", "callback_url");
    }

    @Override
    void onCallback(Uri callback) {
        Map<String, Object> result = new HashMap<>();
        for (String key : new String[]{"state", "token", "grantType"}) {
            result.put(key, callback.getQueryParameter(key));
        }
        finishWithResult(0, result);
    }
}
