/*
 * Gson-mapped pair that links one event name to its token string.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

public class AdjustEvent {
    @SerializedName("event_name")
    public String eventName;
    @SerializedName("token")
    public String token;
}
