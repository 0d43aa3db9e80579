/*
 * Immutable code-and-message result that can be serialized and is mapped by Gson to the JSON keys
 * "code" and "error_msg".
 */
package com.xd.intl.payment.wallet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XDGPaymentResult implements Serializable {
    @SerializedName("code")
    public final int code;
    @SerializedName("error_msg")
    public final String debugMessage;

    /**
     * Gson can use this private constructor, so fields missing from the JSON keep
     * Integer.MIN_VALUE and an empty string.
     */
    private XDGPaymentResult() {
        this.code = Integer.MIN_VALUE;
        this.debugMessage = "";
    }

    public XDGPaymentResult(int code, String debugMessage) {
        this.code = code;
        this.debugMessage = debugMessage;
    }

    @Override
    public String toString() {
        return "XDGPaymentResult{" +
                "code=" + code +
                ", debugMessage='" + debugMessage + '\'' +
                '}';
    }
}
