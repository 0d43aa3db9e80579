/*
 * Gson-mapped holder for two nested ad-settings blocks, each a small inner class filled from
 * snake_case keys; either block stays null when its key is absent.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

public class ADConfig {

    @SerializedName("tt_config")
    public TTConfig ttConfig;

    @SerializedName("gdt_config")
    public GDTConfig gdtConfig;

    public static class TTConfig {
        @SerializedName("app_id")
        public String appID;
        @SerializedName("app_name")
        public String appName;
    }

    public static class GDTConfig {
        @SerializedName("app_secret_key")
        public String appSecretKey;
        @SerializedName("user_action_set_id")
        public String userActionSetID;
    }
}
