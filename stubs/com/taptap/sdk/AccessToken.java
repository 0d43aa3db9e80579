package com.taptap.sdk;

/**
 * Stand-in for TapTap's access token (TapTap's SDK, not to be had here): the token of the last TapTap login.
 */
public class AccessToken {
    static AccessToken current;

    public String kid;
    public String mac_key;
    public String access_token;

    public static AccessToken getCurrentAccessToken() {
        return current;
    }
}
