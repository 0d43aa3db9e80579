/*
 * Base callback for payment results that can also carry the original order and a current
 * incomplete transaction. onPaymentCallbackReal delivers a result by first calling the subclass's
 * onPaymentCallback and then, if one was set, the inner callback, so that inner listener sees each
 * result after the main handler.
 */
package com.xd.intl.payment.callback;

import com.xd.intl.payment.entities.IncompleteTransactionBean;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.wallet.XDGPaymentResult;

public abstract class XDGPaymentCallback<T> {

    private InnerCallback<T> innerCallback;
    //原始订单
    public XDGOrderInfo originOrderInfo;
    //当前未完成
    public IncompleteTransactionBean currentIncompleteTransactionBean;

    public XDGPaymentCallback() {
    }

    public XDGPaymentCallback(XDGOrderInfo originOrderInfo) {
        this.originOrderInfo = originOrderInfo;
    }

    public abstract void onPaymentCallback(XDGPaymentResult result, T data);

    /**
     * If onPaymentCallback throws, the inner callback is never reached for that result.
     */
    public void onPaymentCallbackReal(XDGPaymentResult result, T data) {
        onPaymentCallback(result, data);
        if (innerCallback != null) {
            innerCallback.onPaymentCallback(result, data);
        }
    }

    public void fillOrderInfo(XDGOrderInfo originOrderInfo) {
        this.originOrderInfo = originOrderInfo;
    }

    public void setInnerCallBack(InnerCallback<T> innerCallback) {
        this.innerCallback = innerCallback;
    }

    public interface InnerCallback<R> {
        void onPaymentCallback(XDGPaymentResult result, R data);
    }
}
