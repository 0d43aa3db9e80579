/*
 * Gson-mapped app id and developer key.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

public class AppsFlyerConfig {
    @SerializedName("app_id")
    public String appId;
    /**
     * Gson reads the key from either dev_key_android or dev_key, and when both are present the
     * later one wins.
     */
    @SerializedName(
            value = "dev_key_android",
            alternate = {"dev_key"}
    )
    public String devKey;
}
