package com.twitter.sdk.android.core;

import android.content.SharedPreferences;

/**
 * Stand-in for Twitter Kit's session store: the signed-in session, kept in the app's preferences as Twitter Kit keeps
 * it, so that a new start of the app finds it.
 */
public class SessionManager {
    private final SharedPreferences store;

    SessionManager(SharedPreferences store) {
        this.store = store;
    }

    public TwitterSession getActiveSession() {
        String token = store.getString("token", null);
        return token == null ? null : new TwitterSession(token, store.getString("secret", ""), store.getString("user_name", ""));
    }

    public void setActiveSession(TwitterSession session) {
        store.edit().putString("token", session.token).putString("secret", session.secret)
                .putString("user_name", session.userName).apply();
    }

    public void clearActiveSession() {
        store.edit().clear().apply();
    }
}
