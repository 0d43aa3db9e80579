package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's session: the user's OAuth token and secret from a sign-in, and the user's name.
 */
public class TwitterSession {
    public final String token;
    public final String secret;
    public final String userName;

    public TwitterSession(String token, String secret, String userName) {
        this.token = token;
        this.secret = secret;
        this.userName = userName;
    }
}
