/*
 * Gson-mapped holder for a single channel id string.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

public class LineConfig {
    @SerializedName("channel_id")
    public String channelId;
}
