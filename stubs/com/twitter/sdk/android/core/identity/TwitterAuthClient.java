package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's sign-in (a sign-in service, not to be had here): starts Twitter's authorization screen
 * for the app's consumer key, and makes the session from its answer, which comes back as the activity's result
 * (extras "token", "secret", "user_name"; "error" when it failed), and keeps it.
 */
public class TwitterAuthClient {
    public static final int REQUEST_CODE = 140;
    public static final String ACTION_AUTHORIZE = "com.twitter.android.AUTHORIZE";
    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        TwitterAuthConfig config = TwitterCore.getInstance().getAuthConfig();
        activity.startActivityForResult(new Intent(ACTION_AUTHORIZE).putExtra("consumer_key", config.getConsumerKey()), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        } else if (data == null || data.getStringExtra("token") == null) {
            callback.failure(new TwitterException(data == null ? "Authorization failed." : data.getStringExtra("error")));
        } else {
            TwitterSession session = new TwitterSession(data.getStringExtra("token"), data.getStringExtra("secret"),
                    data.getStringExtra("user_name"));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(session);
        }
    }
}
