/*
 * Base for one payment channel: a subclass gives its channel type and name, and goRealPay runs the
 * payment from an order string and reports through the callback.
 */
package com.xd.intl.payment.api

import android.app.Activity
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean

abstract class AbsPayTask {

    abstract val payChannelType: Int
    abstract val payChannelName: String
    /**
     * AlipayTaskImpl reads this when a result arrives and passes it to the callback with that
     * result.
     */
    var purchaseEventParametersBean: XDGPurchaseEventParametersBean? = null

    abstract fun goRealPay(
        activity: Activity,
        orderInfoStr: String?,
        paymentCallback: XDGPaymentCallback<Any>?
    )
}
