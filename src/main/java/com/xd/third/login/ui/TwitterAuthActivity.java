package com.xd.third.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/** Signs the player in with Twitter Kit and broadcasts the answer to TwitterSignInImpl ("twitter": 0 or an error). */
public class TwitterAuthActivity extends Activity {
    // one for every screen: one made again (e.g. turned) while the player is in Twitter's app takes the answer
    private static final TwitterAuthClient authClient = new TwitterAuthClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        try {
            authClient.authorize(this, new Callback<TwitterSession>() {
                @Override
                public void success(TwitterSession session) {
                    Map<String, Object> result = new HashMap<>();
                    result.put("xdg_twitter_token", session.token);
                    result.put("xdg_twitter_secret", session.secret);
                    finishWithResult(0, result);
                }

                @Override
                public void failure(TwitterException exception) {
                    finishWithError(exception);
                }
            });
        } catch (RuntimeException e) {
            finishWithError(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        authClient.onActivityResult(requestCode, resultCode, data);
        finish(); // the callback finishes the screen that asked; one made again since ends here
    }

    private void finishWithError(Exception e) {
        Map<String, Object> result = new HashMap<>();
        result.put("errMsg", String.valueOf(e.getMessage()));
        finishWithResult(-1, result);
    }

    private void finishWithResult(int code, Map<String, Object> result) {
        SimpleLocalBroadcastManager.getBroadCastManager("twitter").sendBroadcast(code, result);
        finish();
    }
}
