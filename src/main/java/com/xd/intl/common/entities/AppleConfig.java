/*
 * Gson-mapped holder for a single service id string.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

public class AppleConfig {
    @SerializedName("service_id")
    public String serviceId;
}
