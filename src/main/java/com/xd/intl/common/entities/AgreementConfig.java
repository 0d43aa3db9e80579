/*
 * Holds the user-agreement settings read from JSON through Gson and passes them between Android
 * components as a Parcelable. writeToParcel, the Parcel constructor and readFromParcel must all
 * handle the six fields in the same order: three strings, a boolean byte, the typed agreement
 * list, then a second boolean byte. isUserAgreementUploaded has no SerializedName, so Gson maps it
 * under its field name, and it starts false.
 */
package com.xd.intl.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.xd.intl.common.bean.XDGAgreement;

import java.util.List;

/**
 * Description: The user agreement config
 */
public class AgreementConfig implements Parcelable {

    /**
     * China region = ZH; Korea region = KR
     */
    @SerializedName("agreementRegion")
    public String agreementRegion;

    /**
     * the agreement declaration version, can be used the check the user agreement changes
     */
    @SerializedName("agreementVersion")
    public String agreementVersion;

    /**
     * the url of the china region agreement list
     */
    @SerializedName("agreementUrl")
    public String agreementUrl;

    /**
     * whether Korean Push Service Switch is enable
     */
    @SerializedName("isKRPushServiceSwitchEnable")
    public boolean isKRPushServiceSwitchEnable;

    /**
     * user agreement list
     */
    @SerializedName("agreements")
    public List<XDGAgreement> agreements;

    /**
     * 用户的用户协议是否上传到服务器了
     */
    public boolean isUserAgreementUploaded = false;

    public AgreementConfig() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; changing the order on either
     * side would shift every later value. A boolean comes back true for any nonzero byte.
     */
    protected AgreementConfig(Parcel in) {
        agreementRegion = in.readString();
        agreementVersion = in.readString();
        agreementUrl = in.readString();
        isKRPushServiceSwitchEnable = in.readByte() != 0;
        // A list written as null is read back as null, not as an empty list.
        agreements = in.createTypedArrayList(XDGAgreement.CREATOR);
        isUserAgreementUploaded = in.readByte() != 0;
    }

    /**
     * Static factory that the Android framework needs to rebuild instances from a Parcel; newArray
     * only allocates an array filled with nulls.
     */
    public static final Creator<AgreementConfig> CREATOR = new Creator<AgreementConfig>() {
        @Override
        public AgreementConfig createFromParcel(Parcel in) {
            return new AgreementConfig(in);
        }

        @Override
        public AgreementConfig[] newArray(int size) {
            return new AgreementConfig[size];
        }
    };

    /**
     * Returns zero because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(agreementRegion);
        dest.writeString(agreementVersion);
        dest.writeString(agreementUrl);
        dest.writeByte(isKRPushServiceSwitchEnable ? (byte) 1 : 0);
        dest.writeTypedList(agreements);
        dest.writeByte(isUserAgreementUploaded ? (byte) 1 : 0);
    }

    /**
     * Refills an existing instance using the same read sequence as the Parcel constructor; both
     * must stay in step with writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        agreementRegion = in.readString();
        agreementVersion = in.readString();
        agreementUrl = in.readString();
        isKRPushServiceSwitchEnable = in.readByte() != 0;
        agreements = in.createTypedArrayList(XDGAgreement.CREATOR);
        isUserAgreementUploaded = in.readByte() != 0;
    }

    @Override
    public String toString() {
        return "AgreementConfig{" +
                "agreementRegion='" + agreementRegion + '\'' +
                ", agreementVersion='" + agreementVersion + '\'' +
                ", agreementUrl='" + agreementUrl + '\'' +
                ", isKRPushServiceSwitchEnable=" + isKRPushServiceSwitchEnable +
                ", agreements=" + agreements +
                ", isUserAgreementUploaded=" + isUserAgreementUploaded +
                '}';
    }
}
