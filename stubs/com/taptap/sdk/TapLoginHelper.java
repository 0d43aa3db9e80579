package com.taptap.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for TapTap's login (TapTap's SDK, a sign-in service not to be had here). A login answers, as the TapTap
 * app would once the player is back, with a token made for that call: the phone's TapTap account as its kid and a new
 * mac key. The run tells it to cancel or fail the next login instead through {@link #nextAnswer}.
 */
public class TapLoginHelper {
    /** The TapTap account signed in on this phone. */
    public static String account = "tap-" + UUID.randomUUID();
    /** The player cancels the next login. */
    public static final String CANCEL = "cancel";
    /** What the next login answers: null for a token, {@link #CANCEL}, or else the message of an error. */
    public static String nextAnswer;
    private static TapLoginResultCallback callback;

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    public static void registerLoginCallback(TapLoginResultCallback loginCallback) {
        callback = loginCallback;
    }

    public static void unregisterLoginCallback() {
        callback = null;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        Log.i("TapLoginHelper", "startTapLogin " + Arrays.toString(permissions));
        final String answer = nextAnswer;
        nextAnswer = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (answer == null) {
                AccessToken token = new AccessToken();
                token.kid = account;
                token.mac_key = UUID.randomUUID().toString();
                token.access_token = UUID.randomUUID().toString();
                AccessToken.current = token;
                callback.onLoginSuccess(token);
            } else if (CANCEL.equals(answer)) {
                callback.onLoginCancel();
            } else {
                callback.onLoginError(new AccountGlobalError(answer));
            }
        });
    }
}
