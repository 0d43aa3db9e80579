/*
 * Declares the payment operations the payment layer offers, as an abstract class that callers
 * reach only through getInstance, which returns whatever XDPaymentCore.getInstance yields. Each
 * operation reports through an XDGPaymentCallback whose type argument sets the result shape:
 * Object for pay, restore and refund checks, and lists of sku details, transaction info or product
 * info for the queries. The class is package-private, so only code in this package can name it.
 */
package com.xd.intl.payment;

import android.app.Activity;

import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.TDSGlobalSkuDetails;
import com.xd.intl.payment.entities.XDGTransactionInfo;

import java.util.List;

/**
 * 抽象接口类，旨在限制支付接口层提供的接口
 */
abstract class AbsPaymentLib {

    /**
     * XDPaymentCore.getInstance must return a subclass of this type for this to compile, so every
     * abstract method here runs on that object.
     */
    public static AbsPaymentLib getInstance() {
        return XDPaymentCore.getInstance();
    }

    public abstract void init(Activity activity);

    public abstract void payWithProduct(String orderId, String productId, String roleId, String serverId, String ext, XDGPaymentCallback<Object> callback);

    public abstract void payWithWeb(String orderId, String productSkuCode, String productName, double money, String roleId, String serverId, String gameCustomInfo, XDGPaymentCallback<Object> callback);

    public  abstract  void queryWithProductIds(List<String> productIds, XDGPaymentCallback<List<TDSGlobalSkuDetails>> queryCallback);


    public abstract void queryRestoredPurchases(XDGPaymentCallback<List<XDGTransactionInfo>> callback);

    /**
     * The transactionInfo parameter has the same type as the elements queryRestoredPurchases
     * delivers; the String ids that follow are positional, so callers must keep this exact order.
     */
    public abstract void restorePurchase(XDGTransactionInfo transactionInfo, String productId, String userId, String serverId, String roleId, String gameCustomInfo, XDGPaymentCallback<Object> callback);


    public abstract void queryProductList(List<String> productIds, XDGPaymentCallback<List<ProductSkuInfo>> callback);

    /**
     * 查询补款状态
     * @param callback
     */
    public abstract void checkRefundStatus(XDGPaymentCallback<Object> callback);




    public abstract void checkRefundStatusWithUI(XDGPaymentCallback<Object> callback);


    /**
     * 唤起支付（代币充值，月卡，礼包）
     *
     * @param payDetailsParams
     * @param callback
     */
    public abstract void  pay(PayDetailsParams payDetailsParams, XDGPaymentCallback<Object> callback);


    /**
     * 唤起支付选择支付渠道支付（代币充值，月卡，礼包）
     *
     * @param  payChannel 支付渠道
     * @param payDetailsParams
     * @param callback
     */
    public abstract void  pay(String payChannel,PayDetailsParams payDetailsParams, XDGPaymentCallback<Object> callback);





}
