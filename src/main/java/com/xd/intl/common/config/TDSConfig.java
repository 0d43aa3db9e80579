/*
 * Gson-mapped configuration block holding a region, an app id, three endpoint strings and
 * bind-entry settings, which XDGServerConfig wraps under the "configs" key. toString prints every
 * field and uses each BindEntriesConfig's own toString for the nested list.
 */
package com.xd.intl.common.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TDSConfig {

    /**
     * region starts as an empty string and bindEntryList as an empty list, so missing JSON keys
     * leave these fields non-null; the other reference fields stay null when their keys are
     * absent.
     */
    @SerializedName("region")
    public String region = "";
    @SerializedName("appId")
    public String appId;
    @SerializedName("bindEntries")
    public List<String> bindEntryList = new ArrayList<>();
    @SerializedName("reportUrl")
    public String reportUrl;
    @SerializedName("webPayUrl")
    public String webPayUrl;
    @SerializedName("logoutUrl")
    public String logoutUrl;
    @SerializedName("bindEntriesConfig")
    public List<BindEntriesConfig> bindEntriesConfig;

    @Override
    public String toString() {
        return "TDSConfig{" +
                "region='" + region + '\'' +
                ", appId='" + appId + '\'' +
                ", bindEntryList=" + bindEntryList +
                ", reportUrl='" + reportUrl + '\'' +
                ", webPayUrl='" + webPayUrl + '\'' +
                ", logoutUrl='" + logoutUrl + '\'' +
                ", bindEntriesConfig=" + bindEntriesConfig +
                '}';
    }

    /**
     * Per-entry bind and unbind switches are stored as ints, and nothing here limits them to 0 or
     * 1.
     */
    public static class BindEntriesConfig {
        @SerializedName("entryName")
        public String entryName;
        @SerializedName("canUnbind")
        public int canUnBind;
        @SerializedName("canBind")
        public int canBind;

        @Override
        public String toString() {
            return "BindEntriesConfig{" +
                    "entryName='" + entryName + '\'' +
                    ", canUnBind=" + canUnBind +
                    ", canBind=" + canBind +
                    '}';
        }
    }
}
