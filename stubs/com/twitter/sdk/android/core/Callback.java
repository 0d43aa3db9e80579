package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's callback: the outcome of a Twitter call.
 */
public interface Callback<T> {
    void success(T result);

    void failure(TwitterException exception);
}
