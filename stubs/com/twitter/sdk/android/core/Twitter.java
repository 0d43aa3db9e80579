package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's entry (Twitter Kit is not served): keeps the settings the app starts it with.
 */
public class Twitter {
    private static volatile TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        if (config.debug && config.logger != null) {
            config.logger.d("Twitter", "initialized with consumer key " + config.twitterAuthConfig.getConsumerKey());
        }
    }

    static TwitterConfig config() {
        if (config == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return config;
    }
}
