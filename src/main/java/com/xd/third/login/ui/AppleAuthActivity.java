package com.xd.third.login.ui;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign in with Apple on Apple's web page. Apple posts its answer to the XD server's callback (redirect_uri), which
 * hands it on in the URL it redirects to: the code and id_token, or Apple's error, "user_cancelled_authorize" when the
 * player cancelled.
 */
public class AppleAuthActivity extends WebAuthActivity {

    public AppleAuthActivity() {
        super("broadcast_apple_auth", "redirect_uri");
    }

    @Override
    void onCallback(Uri callback) {
        Map<String, Object> result = new HashMap<>();
        String error = callback.getQueryParameter("error");
        if (error == null) {
            result.put("xdg_apple_code", callback.getQueryParameter("code"));
            result.put("xdg_apple_token", callback.getQueryParameter("id_token"));
            finishWithResult(0, result);
        } else {
            result.put("reason", error);
            finishWithResult("user_cancelled_authorize".equals(error) ? 1 : 2, result);
        }
    }
}
