/*
 * Source-retained annotation whose companion holds channel names; AlipayTaskImpl returns ALIPAY as
 * its payChannelName.
 */
package com.xd.intl.payment.api

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class PayType {

    companion object {
        const val ALIPAY = "Alipay"
        const val WECHAT_PAY = "WeChatPay"
    }
}
