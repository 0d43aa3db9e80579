package com.xd.third.login.utils;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.xd.intl.common.utils.TDSLogger;

/**
 * The Twitter token's state: the session that Twitter Kit keeps from the player's last Twitter sign-in.
 */
public class TwitterApiHelper {

    /** At the SDK's init, once Twitter Kit has started: logs whether it holds the player's Twitter session. */
    public static void requestForCheckTwitterToken() {
        try {
            TDSLogger.i("Twitter token active: " + isTwitterTokenActive());
        } catch (Throwable t) {
            TDSLogger.w("requestForCheckTwitterToken catch an error: " + t.getMessage());
        }
    }

    public static boolean isTwitterTokenActive() {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        return session != null && !session.token.isEmpty();
    }
}
