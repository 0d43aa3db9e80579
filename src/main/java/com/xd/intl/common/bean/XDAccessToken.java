package com.xd.intl.common.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The XD user's access token.
 */
public class XDAccessToken {
    @SerializedName("kid")
    private String kid;
    @SerializedName("tokenType")
    private String tokenType;
    @SerializedName("macKey")
    private String macKey;
    @SerializedName("macAlgorithm")
    private String macAlgorithm;
    /** Set here when the server no longer takes the token. */
    private boolean expired;

    public String getKid() {
        return kid;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    @Override
    public String toString() {
        return "XDAccessToken{kid='" + kid + "', tokenType='" + tokenType + "', expired=" + expired + '}';
    }
}
