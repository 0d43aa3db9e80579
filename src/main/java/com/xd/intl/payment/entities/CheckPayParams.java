/*
 * Serializable parameter holder for a payment check. It carries role, server, user, product,
 * price, trade and session identifiers, plus the channel, order and payment types.
 */
package com.xd.intl.payment.entities;

import com.xd.intl.payment.constant.Constants;

import java.io.Serializable;

public class CheckPayParams implements Serializable {

    public String appRoleId;
    public String appServerId;
    public int channelType;
    public String currency;
    public int orderType;
    public String outTradeNo;
    /**
     * Each constructor call overwrites this initializer with its paymentType argument.
     */
    public int paymentType = Constants.PaymentType.TYPE_APP;
    public String productId;
    public String remark;
    public String userId;
    public String refundTradeNo;
    public String eventSessionId;
    public String price;
    /**
     * Price amount in micros, kept as a string like price.
     */
    public String priceAmountMicros;

    /**
     * Fourteen positional arguments, many of them adjacent Strings. The compiler won't catch
     * swapped values, so call sites must keep this exact order.
     */
    public CheckPayParams(String appRoleId, String appServerId, int channelType, String currency, int orderType,
                          String outTradeNo, int paymentType, String productId, String remark, String userId,
                          String refundTradeNo, String eventSessionId, String price, String priceAmountMicros) {
        this.appRoleId = appRoleId;
        this.appServerId = appServerId;
        this.channelType = channelType;
        this.currency = currency;
        this.orderType = orderType;
        this.outTradeNo = outTradeNo;
        this.paymentType = paymentType;
        this.productId = productId;
        this.remark = remark;
        this.userId = userId;
        this.refundTradeNo = refundTradeNo;
        this.eventSessionId = eventSessionId;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
    }

}
