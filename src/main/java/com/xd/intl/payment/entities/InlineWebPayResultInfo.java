/*
 * Gson-mapped payment result for inline web payment, where each JSON key equals its field name.
 * orderStatus is an int, while the amounts, type and time stay strings as received.
 */
package com.xd.intl.payment.entities;

import com.google.gson.annotations.SerializedName;

public class InlineWebPayResultInfo {

    @SerializedName("currency")
    public String currency;

    @SerializedName("orderStatus")
    public int orderStatus;

    @SerializedName("paymentType")
    public String paymentType;

    @SerializedName("totalAmount")
    public String totalAmount;

    @SerializedName("outTradeNo")
    public String outTradeNo;

    @SerializedName("tradeNo")
    public String tradeNo;

    @SerializedName("payUrl")
    public String payUrl;

    @SerializedName("requestTime")
    public String requestTime;
}
