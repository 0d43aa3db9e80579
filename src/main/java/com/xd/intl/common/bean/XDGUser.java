package com.xd.intl.common.bean;

import com.google.gson.annotations.SerializedName;
import com.xd.intl.common.entities.LoginEntryType;

import java.util.List;

/**
 * The logged-in XD user.
 */
public class XDGUser {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("nickName")
    private String nickName;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("loginType")
    private int loginType;
    @SerializedName("boundAccounts")
    private List<String> boundAccounts;
    private String loginTypeEntryName;
    private XDAccessToken accessToken;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * The name of the entry the user logged in with, such as "Google".
     */
    public String getLoginTypeEntryName() {
        if (loginTypeEntryName != null) {
            return loginTypeEntryName;
        }
        for (LoginEntryType type : LoginEntryType.values()) {
            if (type.getType() == loginType) {
                return type.getName();
            }
        }
        return LoginEntryType.DEFAULT.getName();
    }

    public void setLoginTypeEntryName(String loginTypeEntryName) {
        this.loginTypeEntryName = loginTypeEntryName;
    }

    public List<String> getBoundAccounts() {
        return boundAccounts;
    }

    public XDAccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(XDAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        return "XDGUser{id='" + id + "', name='" + name + "', loginType=" + loginType + ", boundAccounts=" + boundAccounts
                + ", accessToken=" + accessToken + '}';
    }
}
