/*
 * Static entry points that forward each call unchanged to the object from
 * AbsPaymentLib.getInstance, so callers such as IscXDPaymentService never hold a payment instance
 * themselves. Every method looks the instance up again on each call and passes its arguments in
 * the order it received them. No method checks its input or catches failures, so null lists or
 * callbacks reach the implementation as given. Results come back only through the supplied
 * XDGPaymentCallback.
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
 * Isc Caller使用的外观类
 */
public class XDGPayment{

    public static void init(Activity activity) {
        AbsPaymentLib.getInstance().init(activity);
    }


    public static void payWithProduct(String orderId, String productId, String roleId, String serverId, String ext ,  XDGPaymentCallback<Object> callback) {
        AbsPaymentLib.getInstance().payWithProduct(orderId, productId,roleId, serverId,ext,callback);
    }

    public static void payWithWeb(String customerOrderId, String productSkuCode, String productName, double rechargeMoney, String roleId,
                      String serverId, String gameCustomInfo , XDGPaymentCallback<Object> callback) {
        // The parameter names change on the way through: customerOrderId becomes orderId and
        // rechargeMoney becomes money in AbsPaymentLib.payWithWeb, but the positions stay the
        // same.
        AbsPaymentLib.getInstance().payWithWeb(customerOrderId,productSkuCode, productName, rechargeMoney, roleId, serverId, gameCustomInfo, callback);
    }


    public static void queryWithProductIds(List<String> productIds, XDGPaymentCallback<List<TDSGlobalSkuDetails>> queryCallback){
        AbsPaymentLib.getInstance().queryWithProductIds(productIds,queryCallback);
    }

    /**
     * 查看已购商品
     * @param callback
     */
    public static void queryRestoredPurchases(XDGPaymentCallback<List<XDGTransactionInfo>> callback){
        AbsPaymentLib.getInstance().queryRestoredPurchases(callback);
    }





    public static void queryProductList(List<String> productIds,XDGPaymentCallback<List<ProductSkuInfo>> callback){
        AbsPaymentLib.getInstance().queryProductList(productIds,callback);
    }


    /**
     * 查询进行恢复，通知服务器更新状态
     * @param transactionInfo
     */
    public static void restorePurchase(XDGTransactionInfo transactionInfo,String productId, String userId, String serverId, String roleId, String gameCustomInfo, XDGPaymentCallback<Object> callback){
        // transactionInfo comes first and userId sits between productId and serverId, matching
        // AbsPaymentLib.restorePurchase; swapping any two String arguments would still compile and
        // send the wrong ids.
        AbsPaymentLib.getInstance().restorePurchase(transactionInfo,productId, userId, serverId, roleId, gameCustomInfo,  callback);
    }


    /**
     * 查询补款状态
     * @param callback
     */
    public static void checkRefundStatus(XDGPaymentCallback<Object> callback){
        AbsPaymentLib.getInstance().checkRefundStatus(callback);
    }




    public static void checkRefundStatusWithUI(XDGPaymentCallback<Object> callback){
        AbsPaymentLib.getInstance().checkRefundStatusWithUI(callback);
    }


    /**
     * 唤起支付（代币充值，月卡，礼包）
     *
     * @param callback
     */
    public static void pay(PayDetailsParams payDetailsParams, XDGPaymentCallback<Object> callback){
        AbsPaymentLib.getInstance().pay(payDetailsParams,callback);
    }


    /**
     * This overload adds a payChannel string ahead of the same params, and each pay overload
     * forwards to its matching abstract pay.
     */
    public static void pay(String payChannel,PayDetailsParams payDetailsParams, XDGPaymentCallback<Object> callback){
        AbsPaymentLib.getInstance().pay(payChannel,payDetailsParams,callback);
    }



}
