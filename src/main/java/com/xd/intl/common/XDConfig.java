package com.xd.intl.common;

import com.google.gson.annotations.SerializedName;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.entities.AppleConfig;
import com.xd.intl.common.entities.FacebookConfig;
import com.xd.intl.common.entities.GoogleConfig;
import com.xd.intl.common.entities.LineConfig;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.intl.common.entities.WeChatConfig;
import com.xd.intl.common.entities.TwitterConfig;

import java.util.List;

/**
 * The game's SDK config, read from the asset XDConfig.json; the server config updates some of it.
 */
public class XDConfig {
    @SerializedName("region_type")
    private RegionType regionType;
    @SerializedName("client_id")
    public String clientId;
    @SerializedName("app_id")
    public String appId;
    @SerializedName("game_name")
    public String gameName;
    @SerializedName("report_url")
    public String reportUrl;
    @SerializedName("logout_url")
    public String logoutUrl;
    @SerializedName("web_pay_url")
    public String webPayUrl;
    @SerializedName("tapsdk")
    public TapSdkConfig tapSdkConfig;
    @SerializedName("facebook")
    public FacebookConfig facebookConfig;
    @SerializedName("wechat")
    public WeChatConfig weChatConfig;
    @SerializedName("twitter")
    public TwitterConfig twitterConfig;
    @SerializedName("google")
    public GoogleConfig googleConfig;
    @SerializedName("apple")
    public AppleConfig appleConfig;
    @SerializedName("line")
    public LineConfig lineConfig;
    @SerializedName("game_logos")
    public List<String> gameLogos;

    // from the server config
    public String serverRegion;
    public List<String> bindEntryList;
    public List<TDSConfig.BindEntriesConfig> bindEntriesConfig;

    public RegionType getRegionType() {
        return regionType;
    }
}
