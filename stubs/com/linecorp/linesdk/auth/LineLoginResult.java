package com.linecorp.linesdk.auth;

/**
 * Stand-in for the LINE SDK's login result: success with the user's access token and id, a cancel, or an error.
 */
public class LineLoginResult {
    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;
    public static final int ERROR = 2;
    private final int responseCode;
    private final String accessToken;
    private final String userId;

    LineLoginResult(int responseCode, String accessToken, String userId) {
        this.responseCode = responseCode;
        this.accessToken = accessToken;
        this.userId = userId;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
