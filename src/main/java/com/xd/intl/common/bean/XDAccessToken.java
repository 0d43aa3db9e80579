package com.xd.intl.common.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The XD user's access token.
 */
public class XDAccessToken {
    @SerializedName("kid")
    private String kid;

    public String getKid() {
        return kid;
    }
}
