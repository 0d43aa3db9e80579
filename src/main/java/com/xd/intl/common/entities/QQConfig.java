/*
 * Gson-mapped holder for a single app id string.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

public class QQConfig {
    @SerializedName("app_id")
    public String appId;
}
