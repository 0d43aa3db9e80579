/*
 * Gson-mapped block nested in TapSdkConfig under db_config: an enable flag plus channel and game
 * version strings.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

public class TapDBConfig {
    @SerializedName("enable")
    public boolean enable;
    @SerializedName("channel")
    public String channel;
    @SerializedName("game_version")
    public String gameVersion;
}
