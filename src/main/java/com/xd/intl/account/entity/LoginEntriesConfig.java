/*
 * Ordered, duplicate-free list of login entry types, built through Builder and passed between
 * Android components as a Parcelable. An instance made by the private constructor always starts
 * with TAP_TAP, so the builder only appends further entries. writeToParcel writes the list, and
 * the Parcel constructor or readFromParcel reads it back into a fresh list.
 */
package com.xd.intl.account.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.xd.intl.common.entities.LoginEntryType;

import java.util.ArrayList;
import java.util.List;

public class LoginEntriesConfig implements Parcelable {

    private List<LoginEntryType> loginEntryList;

    public static class Builder {

        private final LoginEntriesConfig config;

        public Builder() {
            config = new LoginEntriesConfig();
        }

        public Builder addLoginEntry(LoginEntryType loginType) {
            // The contains check keeps duplicates out. For example, adding TAP_TAP right after
            // construction leaves the one-element list unchanged.
            if (!config.loginEntryList.contains(loginType)) {
                config.loginEntryList.add(loginType);
            }

            return this;
        }

        public LoginEntriesConfig build() {
            // Returns the builder's own instance, so further addLoginEntry calls on the same
            // builder also change a config already returned.
            return config;
        }
    }

    private LoginEntriesConfig() {
        loginEntryList = new ArrayList<>();
        loginEntryList.add(LoginEntryType.TAP_TAP);
    }

    public List<LoginEntryType> getLoginEntryList() {
        // Returns the internal list itself, so changes made by a caller alter this config.
        return loginEntryList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(loginEntryList);
    }

    /**
     * Replaces the list instead of appending to it, so the current entries, including the default
     * TAP_TAP, are dropped before reading.
     */
    public void readFromParcel(Parcel in) {
        loginEntryList = new ArrayList<>();
        in.readList(loginEntryList, LoginEntryType.class.getClassLoader());
    }

    public static final Parcelable.Creator<LoginEntriesConfig> CREATOR = new Parcelable.Creator<LoginEntriesConfig>() {
        @Override
        public LoginEntriesConfig createFromParcel(Parcel source) {
            return new LoginEntriesConfig(source);
        }

        @Override
        public LoginEntriesConfig[] newArray(int size) {
            return new LoginEntriesConfig[size];
        }
    };

    protected LoginEntriesConfig(Parcel in) {
        loginEntryList = new ArrayList<>();
        in.readList(loginEntryList, LoginEntryType.class.getClassLoader());
    }
}
