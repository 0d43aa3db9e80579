package com.xd.intl.common.bean;

import com.google.gson.annotations.SerializedName;
import com.xd.intl.common.entities.LoginEntryType;

/**
 * The logged-in XD user.
 */
public class XDGUser {
    @SerializedName("id")
    private String id;
    @SerializedName("loginType")
    private int loginType;

    public String getId() {
        return id;
    }

    /**
     * The name of the entry the user logged in with, such as "Google".
     */
    public String getLoginTypeEntryName() {
        for (LoginEntryType type : LoginEntryType.values()) {
            if (type.getType() == loginType) {
                return type.getName();
            }
        }
        return LoginEntryType.DEFAULT.getName();
    }
}
