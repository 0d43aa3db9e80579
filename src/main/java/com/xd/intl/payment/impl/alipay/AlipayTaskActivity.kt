/*
 * Runs one Alipay payment in its own Activity and returns the outcome as a local broadcast under
 * RECEIVER_NAME, which AlipayTaskImpl listens on. onCreate reads the order string from the intent,
 * calls PayTask.payV2 on an IO thread and handles the returned map on the main thread. Every path
 * sends RESULT_ACTION_SUCCESS or RESULT_ACTION_FAILED with a map that holds msg, then finishes the
 * activity.
 */
package com.xd.intl.payment.impl.alipay

import android.app.Activity
import android.os.Bundle
import com.alipay.sdk.app.PayTask
import com.xd.intl.common.base.AbstractSubscriber
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.CallbackStub
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.widget.TDSToastManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AlipayTaskActivity : Activity() {

    companion object {
        const val EXTRA_ORDER_INFO = "extra_orderInfo"
        const val RECEIVER_NAME = "alipay_receiver"
        /**
         * SUCCESS only means Alipay returned a result map; whether the payment went through is in
         * resultStatusCode, which the receiver checks.
         */
        const val RESULT_ACTION_SUCCESS = 1
        const val RESULT_ACTION_FAILED = -1
    }

    private var orderInfoStr: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderInfoStr = intent?.getStringExtra(EXTRA_ORDER_INFO)

        // Shared by all the outcome paths below and sent as the broadcast payload.
        val resultMap = hashMapOf<String, Any?>()
        // An empty order string is handled like null: the failure is broadcast and the activity
        // closes without calling Alipay.
        if (orderInfoStr.isNullOrEmpty()) {
            resultMap["msg"] = "made a exception while start Alipay, the orderInfoStr is null"
            SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                .sendBroadcast(RESULT_ACTION_FAILED, resultMap)
            finish()
            return
        }

        try {
            val alipay = PayTask(this@AlipayTaskActivity)
            // payV2 returns its result directly, so it runs on Schedulers.io(), and the result is
            // observed on the main thread, where the toast and finish run; a thrown error becomes
            // an XDGError with RESULT_ACTION_FAILED.
            Observable.create<Map<String, String>> {
                try {
                    it.onNext(alipay.payV2(orderInfoStr, true))
                    it.onComplete()
                } catch (t: Throwable) {
                    it.onError(XDGError(RESULT_ACTION_FAILED, t.message))
                }
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    AbstractSubscriber(object : CallbackStub<Map<String, String>>() {
                        override fun onStart() {
                            super.onStart()
                            // Shown while payV2 runs and dismissed first in onCallback.
                            TDSToastManager.instance().showLoading(this@AlipayTaskActivity)
                        }

                        override fun onCallback(payResultMap: Map<String, String>?, xdgError: XDGError?) {
                            TDSToastManager.instance().dismiss()
                            if (payResultMap != null) {
                                if (EnvHelper.isLogDebuggable()) {
                                    for (key in payResultMap.keys) {
                                        TDSLogger.d("Alipay result log: key->$key, value->${payResultMap[key]}")
                                    }
                                }
                                try {
                                    // A missing resultStatus becomes "-1", which the receiver
                                    // routes to its else branch. msg prefers a non-empty memo,
                                    // then result; for example, memo "" and result "abc" give msg
                                    // "abc".
                                    resultMap["resultStatusCode"] = payResultMap["resultStatus"] ?: "-1"
                                    resultMap["msg"] =
                                            payResultMap["memo"]?.takeIf { it.isNotEmpty() }
                                                ?: payResultMap["result"]?.toString() ?: ""
                                } catch (e: Exception) {
                                    TDSLogger.e("parse alipay result map error: ${e.message}")
                                }
                                SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                                    .sendBroadcast(RESULT_ACTION_SUCCESS, resultMap)
                            } else {
                                // Reached when no result map arrives; the error's message, or
                                // "unknown error", is put into msg.
                                resultMap["msg"] = "alipay V2 catch an error: ${xdgError?.message ?: "unknown error"}"
                                SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                                    .sendBroadcast(RESULT_ACTION_FAILED, resultMap)
                            }
                            // Both branches end here, so the activity closes once either broadcast
                            // is sent.
                            this@AlipayTaskActivity.finish()
                        }
                    })
                )
        } catch (thr: Throwable) {
            // Covers failures while creating PayTask or subscribing, before any result map exists.
            val msg = "start Alipay catch an error: ${thr.message}"
            TDSLogger.e(msg)

            // The receiver reads no status code for RESULT_ACTION_FAILED, so only msg reaches the
            // callback.
            resultMap["resultStatus"] = "-1"
            resultMap["msg"] = msg
            SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                .sendBroadcast(RESULT_ACTION_FAILED, resultMap)
            finish()
        }

    }


}
