/*
 * Gson-mapped holder for a single client id string.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

public class TapTapConfig {
    @SerializedName("client_id")
    public String clientId;
}
