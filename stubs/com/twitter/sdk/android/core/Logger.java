package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's logger type (Twitter Kit is not served): where Twitter Kit writes its log.
 */
public interface Logger {
    void d(String tag, String text);
}
