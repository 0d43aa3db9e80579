/*
 * Gson-mapped app token plus a list of AdjustEvent name-token pairs read from "events".
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdjustConfig {
    @SerializedName("app_token")
    public String appToken;
    @SerializedName("events")
    public List<AdjustEvent> adjustEventList;
}
