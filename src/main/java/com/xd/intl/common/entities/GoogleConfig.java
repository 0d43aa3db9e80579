/*
 * Gson-mapped sign-in settings read from upper-case keys: an app id, an API key, a client id, and
 * a sign-in switch that defaults to false.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

public class GoogleConfig {
    @SerializedName("GOOGLE_APP_ID")
    public String googleAppId;
    @SerializedName("API_KEY")
    public String apiKey;
    @SerializedName("CLIENT_ID_FOR_ANDROID")
    public String googleClientId;
    @SerializedName("IS_SIGNIN_ENABLED")
    public boolean isSignInEnabled;
}
