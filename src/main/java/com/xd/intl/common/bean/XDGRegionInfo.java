/*
 * Plain Serializable holder for region data: country code, city, location-info type and time zone,
 * each read by Gson from its annotated JSON key.
 */
package com.xd.intl.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XDGRegionInfo implements Serializable {
    @SerializedName("country_code")
    public String countryCode;
    @SerializedName("city")
    public String city;
    @SerializedName("locationInfoType")
    public String locationInfoType;
    @SerializedName("timeZone")
    public String timeZone;
}
