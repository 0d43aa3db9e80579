/*
 * Gson-mapped confirmation outcome: a success flag that is false when its key is absent, and an
 * agreement version string; toString prints both.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

public class AgreementConfirmResult {

    @SerializedName("isSuccess")
    public boolean isSuccess;

    @SerializedName("agreementVersion")
    public String agreementVersion;

    @Override
    public String toString() {
        return "AgreementConfirmResult{" +
                "isSuccess=" + isSuccess +
                ", agreementVersion='" + agreementVersion + '\'' +
                '}';
    }
}
