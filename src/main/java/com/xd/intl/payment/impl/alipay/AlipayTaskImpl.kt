/*
 * Alipay channel for AbsPayTask: goRealPay registers a receiver on the RECEIVER_NAME broadcast and
 * then starts AlipayTaskActivity with the order string. When that activity broadcasts, the
 * receiver turns the action and the Alipay status code into an XDGPaymentResult and passes it to
 * the callback together with purchaseEventParametersBean. The receiver is registered before the
 * activity starts, so a listener is in place when the result is sent.
 */
package com.xd.intl.payment.impl.alipay

import android.app.Activity
import android.content.Intent
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.payment.api.AbsPayTask
import com.xd.intl.payment.api.PayType
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.constant.Constants
import com.xd.intl.payment.impl.alipay.AlipayTaskActivity.Companion.RECEIVER_NAME
import com.xd.intl.payment.impl.alipay.AlipayTaskActivity.Companion.RESULT_ACTION_SUCCESS
import com.xd.intl.payment.wallet.XDGPaymentResult

class AlipayTaskImpl : AbsPayTask() {
    /**
     * Alipay_4
     * */
    override val payChannelType: Int
        get() = Constants.PayChannelType.CHANNEL_TYPE_ALIPAY

    /**
     * Alipay
     */
    override val payChannelName: String
        get() = PayType.ALIPAY

    override fun goRealPay(
        activity: Activity,
        orderInfoStr: String?,
        paymentCallback: XDGPaymentCallback<Any>?
    ) {
        SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
            .apply {
                unRegisterReceiver()
                registerReceiver { action, resultMap ->
                    val msg = try {
                        resultMap["msg"] as String?
                    } catch (e: Exception) {
                        TDSLogger.e(e.message)
                        ""
                    }
                    when (action) {
                        // AlipayTaskActivity sends this whenever Alipay returned a map, so the
                        // status code below decides between success, cancel and failure.
                        RESULT_ACTION_SUCCESS -> {
                            // Same cast guard as for msg; a missing key gives null, which falls to
                            // the else branch, as "-1" does.
                            val resultCode = try {
                                resultMap["resultStatusCode"] as String?
                            } catch (e: Exception) {
                                TDSLogger.e(e.message)
                                "-1"
                            }
                            // Maps Alipay status codes to XDGPaymentResult codes 0, 1, -2 and -1.
                            // Any other code, such as "-1" from a missing resultStatus, reports -1
                            // with msg, which is the memo or result text the activity chose.
                            when (resultCode) {
                                "9000" -> {
                                    //支付成功
                                    paymentCallback?.onPaymentCallbackReal(
                                        XDGPaymentResult(0, null),
                                        purchaseEventParametersBean
                                    )
                                }

                                "6001" -> {
                                    //用户取消
                                    paymentCallback?.onPaymentCallbackReal(
                                        XDGPaymentResult(1, "用户取消"),
                                        purchaseEventParametersBean
                                    )
                                }

                                "6002" -> {
                                    //网络错误
                                    paymentCallback?.onPaymentCallbackReal(
                                        XDGPaymentResult(
                                            -2,
                                            "网络错误"
                                        ),
                                        purchaseEventParametersBean
                                    )
                                }

                                else -> {
                                    //未知错误
                                    paymentCallback?.onPaymentCallbackReal(
                                        XDGPaymentResult(
                                            -1,
                                            msg
                                        ),
                                        purchaseEventParametersBean
                                    )
                                }

                            }
                        }
                        else -> {
                            // RESULT_ACTION_FAILED, or any other action, reports -1 with msg,
                            // which holds the error text the activity built.
                            paymentCallback?.onPaymentCallbackReal(
                                XDGPaymentResult(
                                    -1,
                                    msg
                                ),
                                purchaseEventParametersBean
                            )
                        }
                    }
                }
            }
        // The order string is passed on unchanged; AlipayTaskActivity broadcasts a failure at once
        // if it is null or empty.
        val intent = Intent(activity, AlipayTaskActivity::class.java)
            .apply {
                putExtra(AlipayTaskActivity.EXTRA_ORDER_INFO, orderInfoStr)
            }
        activity.startActivity(intent)
    }
}
