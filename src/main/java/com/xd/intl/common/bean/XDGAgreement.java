package com.xd.intl.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One agreement of the agreement config: its type (such as "privacy-policy") and its page.
 */
public class XDGAgreement implements Parcelable {
    @SerializedName("type")
    public String type;
    @SerializedName("url")
    public String url;

    public XDGAgreement(String type, String url) {
        this.type = type;
        this.url = url;
    }

    public static final Creator<XDGAgreement> CREATOR = new Creator<XDGAgreement>() {
        @Override
        public XDGAgreement createFromParcel(Parcel in) {
            return new XDGAgreement(in.readString(), in.readString());
        }

        @Override
        public XDGAgreement[] newArray(int size) {
            return new XDGAgreement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(url);
    }

    @Override
    public String toString() {
        return "XDGAgreement{type='" + type + "', url='" + url + "'}";
    }
}
