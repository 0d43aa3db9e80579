package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the LINE SDK's login (a sign-in service, not served here): the intent that opens LINE's login for
 * the app's channel, and the login's answer read from the activity's result: extras "access_token" and "user_id"
 * when the player signed in, no data when the player cancelled, other data when it failed.
 */
public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(ACTION_LOGIN).setPackage("jp.naver.line.android").putExtra("channel_id", channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) {
            return new LineLoginResult(LineLoginResult.CANCEL, null, null);
        }
        String token = data.getStringExtra("access_token");
        return new LineLoginResult(token == null ? LineLoginResult.ERROR : LineLoginResult.SUCCESS, token, data.getStringExtra("user_id"));
    }
}
