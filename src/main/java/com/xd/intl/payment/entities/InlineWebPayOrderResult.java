/*
 * Gson-mapped order response for inline web payment, with the snake_case JSON keys mapped to the
 * fields below. channelType is a String here, unlike the int used in the request parameters.
 */
package com.xd.intl.payment.entities;

import com.google.gson.annotations.SerializedName;

public class InlineWebPayOrderResult {

    @SerializedName("url")
    public String thirdWebPayUrl;

    @SerializedName("order_id")
    public String orderId;

    @SerializedName("channel_type")
    public String channelType;

    @Override
    public String toString() {
        return "InlineWebPayOrderResult{" +
                "thirdWebPayUrl='" + thirdWebPayUrl + '\'' +
                ", orderId='" + orderId + '\'' +
                ", channelType='" + channelType + '\'' +
                '}';
    }
}
