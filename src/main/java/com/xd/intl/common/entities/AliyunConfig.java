/*
 * Gson-mapped holder for a single phone authentication token string.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

public class AliyunConfig {
    @SerializedName("phone_auth_token_android")
    public String phoneAuthTokenAndroid;
}
