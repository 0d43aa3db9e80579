/*
 * Adapts an RxJava purchase-update stream to a Callback: each item passes through as a success, an
 * error becomes an XDGError with code 1028 and the throwable's message, and completion reports
 * nothing.
 */
package com.xd.intl.payment.wallet

import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.payment.entities.PurchaseUpdateResult
import io.reactivex.observers.DisposableObserver

class PurchaseResultSubscriber(
    private val mCallback: Callback<PurchaseUpdateResult>
) : DisposableObserver<PurchaseUpdateResult>() {

    companion object {
        const val COMMON_ERROR = 1028
    }

    override fun onNext(result: PurchaseUpdateResult) {
        mCallback.onCallback(result, null)
    }

    override fun onError(th: Throwable) {
        // The stack trace is printed only in debuggable log mode; the error is always logged and
        // forwarded.
        if (EnvHelper.isLogDebuggable()) {
            th.printStackTrace()
        }
        TDSLogger.e("onPurchaseResult error: ${th.message}")
        mCallback.onCallback(null, XDGError(COMMON_ERROR, th.message))
    }

    override fun onComplete() {
        // ignored
    }
}
