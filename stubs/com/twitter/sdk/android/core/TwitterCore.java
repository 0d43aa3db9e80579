package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Stand-in for Twitter Kit's core (Twitter Kit is not served): the app's credentials and its session store.
 */
public class TwitterCore {

    public static TwitterCore getInstance() {
        Twitter.config();
        return new TwitterCore();
    }

    public TwitterAuthConfig getAuthConfig() {
        return Twitter.config().twitterAuthConfig;
    }

    public SessionManager getSessionManager() {
        return new SessionManager(Twitter.config().context.getSharedPreferences("twitter_session", Context.MODE_PRIVATE));
    }
}
