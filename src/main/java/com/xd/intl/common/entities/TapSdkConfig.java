/*
 * Gson-mapped client credentials, server address, permission list and a nested TapDBConfig read
 * from db_config; the list and the nested object stay null when their keys are absent.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TapSdkConfig {
    @SerializedName("client_id")
    public String clientId;
    @SerializedName("client_token")
    public String clientToken;
    @SerializedName("server_url")
    public String serverUrl;
    @SerializedName("permissions")
    public List<String> permissionList;
    @SerializedName("db_config")
    public TapDBConfig tapDBConfig;
}
