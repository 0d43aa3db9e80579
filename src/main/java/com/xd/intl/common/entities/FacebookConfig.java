/*
 * Gson-mapped sign-in settings: an app id, a client token, and a permission list read from
 * "permissions".
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FacebookConfig {
    @SerializedName("app_id")
    public String appId;
    @SerializedName("client_token")
    public String client_token;
    @SerializedName("permissions")
    public List<String> permissionList;
}
