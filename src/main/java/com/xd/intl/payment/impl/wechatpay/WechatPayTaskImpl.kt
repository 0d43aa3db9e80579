/*
 * Starts a WeChat payment from a URL-encoded order string and reports the outcome to a payment
 * callback. goRealPay checks the configured app id and the order string, registers a receiver on
 * the channel shared with WXPayEntryActivity, then builds a PayReq with parseOrderInfoStr and
 * sends it. Failures found at once, such as a missing WeChat app or a rejected send, are reported
 * right away with -1. Otherwise the result arrives later as a broadcast, which the receiver maps
 * to 0 for success, 1 for cancel and -1 for anything else. Every callback passes
 * purchaseEventParametersBean from the base task.
 */
package com.xd.intl.payment.impl.wechatpay

import android.app.Activity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.payment.api.AbsPayTask
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.constant.Constants
import com.xd.intl.payment.wallet.XDGPaymentResult
import java.net.URLDecoder

class WechatPayTaskImpl() : AbsPayTask() {

    /**
     * Created and registered on the first payment that passes validation, using the app id read at
     * that time, and reused on later calls.
     */
    private var wxApi: IWXAPI? = null

    override fun goRealPay(activity: Activity, orderInfoStr: String?, paymentCallback: XDGPaymentCallback<Any>?) {
        val wxAppId = XDConfigManager.getInstance().getXdConfig()?.weChatConfig?.appId
        // Both validation failures report -1 and return before any receiver is registered.
        if (wxAppId.isNullOrEmpty()) {
            paymentCallback?.onPaymentCallbackReal(
                XDGPaymentResult(
                    -1,
                    "the wx_app_id is null or empty, please check your XDConfig.json file"
                ),
                purchaseEventParametersBean
            )
            return
        }
        if (orderInfoStr.isNullOrEmpty()) {
            paymentCallback?.onPaymentCallbackReal(
                XDGPaymentResult(
                    -1,
                    "made a exception while start WechatPay, the orderInfoStr is null or empty"
                ),
                purchaseEventParametersBean
            )
            return
        }

        val broadCastManager = SimpleLocalBroadcastManager.getBroadCastManager(WXPayEntryActivity.WX_BROAD_CAST_NAME)
        // The channel is unregistered before each new registration, and the lambda below captures
        // this call's paymentCallback.
        broadCastManager.unRegisterReceiver()
        broadCastManager.registerReceiver { result, msg ->
            val errMsg = try {
                // Success and cancel broadcasts carry no map entry, so errMsg is then null; a
                // value that is not a String also yields null, and an exception yields "".
                msg["msg"] as? String
            } catch (e: Exception) {
                TDSLogger.e(e.message)
                ""
            }
            when (result) {
                WXPayEntryActivity.RESULT_ACTION_SUCCESS -> {
                    paymentCallback?.onPaymentCallbackReal(
                        XDGPaymentResult(
                            0,
                            null
                        ),
                        purchaseEventParametersBean
                    )
                }
                WXPayEntryActivity.RESULT_ACTION_CANCEL -> {
                    paymentCallback?.onPaymentCallbackReal(
                        XDGPaymentResult(
                            1,
                            "user cancel"
                        ),
                        purchaseEventParametersBean
                    )
                }
                else -> {
                    paymentCallback?.onPaymentCallbackReal(
                        XDGPaymentResult(
                            -1,
                            errMsg
                        ),
                        purchaseEventParametersBean
                    )
                }
            }
        }

        try {
            // Creation and registerApp happen together, so registerApp runs once per task
            // instance.
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(activity, wxAppId, true)
                wxApi?.registerApp(wxAppId)
            }
            if (wxApi?.isWXAppInstalled == true) {
                // True means the request went out, and the result then comes only through the
                // receiver; false is reported at once while the receiver stays registered.
                if (wxApi?.sendReq(parseOrderInfoStr(orderInfoStr)) != true) {
                    paymentCallback?.onPaymentCallbackReal(
                        XDGPaymentResult(
                            -1,
                            "WechatPay send request return false"
                        ),
                        purchaseEventParametersBean
                    )
                }
            } else {
                paymentCallback?.onPaymentCallbackReal(
                    XDGPaymentResult(
                        -1,
                        "WeChat not installed"
                    ),
                    purchaseEventParametersBean
                )
            }
        } catch (e: Throwable) {
            TDSLogger.e("wxApi sendReq fail: ${e.message}")
            paymentCallback?.onPaymentCallbackReal(
                XDGPaymentResult(
                    -1,
                    e.message
                ),
                purchaseEventParametersBean
            )
        }
    }

    /**
     * Splits on "&", then on "=", and URL-decodes key and value as UTF-8: "appid=wx1&sign=a%2Bb"
     * gives appid "wx1" and sign "a+b". A pair without "=" fails on index 1 and is logged and
     * skipped. A value holding "=" is cut at the first one, so "sign=ab==" gives "ab". A repeated
     * key keeps its last value.
     */
    private fun parseOrderInfoStr(orderInfoStr: String): PayReq {
        val req = PayReq()
        val orderMap: HashMap<String, Any> = hashMapOf()
        orderInfoStr.split("&").forEach { orderItem ->
            try {
                orderItem.split("=").run {
                    orderMap[URLDecoder.decode(this[0], "UTF-8")] = URLDecoder.decode(this[1], "UTF-8")
                }
            } catch (e: Exception) {
                TDSLogger.e("parseOrderInfoStr error: ${e.message}")
            }
        }

        try {
            // Any missing key leaves its field null; the request is still returned and sent.
            req.appId = orderMap["appid"] as? String
            req.partnerId = orderMap["partnerid"] as? String
            req.prepayId = orderMap["prepayid"] as? String
            req.packageValue = orderMap["package"] as? String
            req.nonceStr = orderMap["noncestr"] as? String
            req.timeStamp = orderMap["timestamp"] as? String
            req.sign = orderMap["sign"] as? String

            // The log is written only when EnvHelper allows debug logging.
            if (EnvHelper.isLogDebuggable()) {
                TDSLogger.d("payreq params: appId=${req.appId}, partnerId=${req.partnerId}, prepayId=${req.prepayId}, packageValue=${req.packageValue}, nonceStr=${req.nonceStr}, timeStamp=${req.timeStamp}, sign=${req.sign}")
            }
        } catch (e: Exception) {
            TDSLogger.e("parseOrderInfoStr generate request error: ${e.message}")
        }
        return req
    }

    /**
     * Fixed channel name; payChannelType below returns the matching WeChat constant.
     */
    override val payChannelName: String get() {
        return "WeChatPay"
    }

    override val payChannelType: Int get() {
        return Constants.PayChannelType.CHANNEL_TYPE_WECHAT
    }
}
