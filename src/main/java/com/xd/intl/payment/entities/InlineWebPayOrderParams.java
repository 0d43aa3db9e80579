/*
 * Order parameters for inline web payment: CheckPayParams plus a sub-channel code and region, with
 * the event session id filled in automatically.
 */
package com.xd.intl.payment.entities;

import com.xd.intl.common.tracker.aliyun.PaymentLogger;

public class InlineWebPayOrderParams extends CheckPayParams {

    public String subChannelCode;
    public String region;

    /**
     * The argument order differs from the parent's: subChannelCode and region come before price.
     * The session id is read from PaymentLogger when the object is built.
     */
    public InlineWebPayOrderParams(String appRoleId, String appServerId, int channelType, String currency, int orderType,
                                   String outTradeNo, int paymentType, String productId, String remark, String userId,
                                   String refundTradeNo, String subChannelCode, String region,
                                   String price, String priceAmountMicros) {
        super(appRoleId, appServerId, channelType, currency, orderType, outTradeNo, paymentType, productId, remark, userId, refundTradeNo,
                PaymentLogger.getInstance().getEvent_session_id(), price, priceAmountMicros);
        this.subChannelCode = subChannelCode;
        this.region = region;
    }
}
