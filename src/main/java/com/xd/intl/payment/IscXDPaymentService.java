package com.xd.intl.payment;

import android.app.Activity;

import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.TDSGlobalSkuDetails;
import com.xd.intl.payment.entities.XDGTransactionInfo;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;

import java.util.List;

/**
 * isc 接口
 */
@IscService("XDPayment")
public class IscXDPaymentService {

    /**
     * 初始化
     */
    @IscMethod("init")
    public static void init(Activity activity) {
        // Each ISC method only forwards to XDGPayment, which looks up AbsPaymentLib.getInstance()
        // on every call.
        XDGPayment.init(activity);
    }

    /**
     * 根据产品id，游戏订单id生成订单，再通过订单发起支付
     *
     * @param orderId 外部传入的游戏订单号,如果游戏没有传入则是本次sdk生成的商户订单号
     * @param productId  产品 id
     * @param roleId 角色 id
     * @param serverId  服务器 id
     * @param ext 自定义参数
     * @param callback
     */
    @IscMethod("payWithProduct")
    public static void payWithProduct(String orderId, String productId, String roleId, String serverId, String ext , XDGPaymentCallback<Object> callback) {
        XDGPayment.payWithProduct(orderId, productId, roleId, serverId, ext, callback);
    }

    /**
     * 根据外部传入的参数发起支付
     *
     * @param customerOrderId 游戏商订单号
     * @param productSkuCode 商品 SKU
     * @param productName 商品名
     * @param rechargeMoney 充值金额
     * @param roleId 角色 id
     * @param serverId  服务器 id
     * @param gameCustomInfo  订单自定义参数
     * @param callback
     */
    @IscMethod("payWithWeb")
    public static void payWithWeb(String customerOrderId, String productSkuCode, String productName, double rechargeMoney, String roleId,
                                  String serverId, String gameCustomInfo , XDGPaymentCallback<Object> callback) {
        // rechargeMoney passes through as a double, with no rounding or checks at this layer.
        XDGPayment.payWithWeb(customerOrderId, productSkuCode, productName, rechargeMoney, roleId, serverId, gameCustomInfo, callback);
    }

    /**
     * 查询商品详情信息
     *
     * @param productIds 商品id列表
     * @param queryCallback
     */
    @IscMethod("queryWithProductIds")
    public static void queryWithProductIds(List<String> productIds, XDGPaymentCallback<List<TDSGlobalSkuDetails>> queryCallback){
        // productIds is forwarded as given. Nothing here checks for a null or empty list.
        XDGPayment.queryWithProductIds(productIds, queryCallback);
    }

    /**
     * 查询未发货商品详情信息
     *
     * @param callback
     */
    @IscMethod("queryRestoredPurchases")
    public static void queryRestoredPurchases(XDGPaymentCallback<List<XDGTransactionInfo>> callback){
        XDGPayment.queryRestoredPurchases(callback);
    }





    /**
     * 查询进行恢复，通知服务器更新状态
     *
     * @param productId
     */
    @IscMethod("restorePurchase")
    public static void restorePurchase(XDGTransactionInfo xdgTransactionInfo,String productId, String userId, String serverId, String roleId, String gameCustomInfo,  XDGPaymentCallback<Object> callback) {
        // Note that serverId comes before roleId here, the opposite of payWithProduct. Both are
        // Strings, so swapping them still compiles and sends the values to the wrong fields.
        XDGPayment.restorePurchase(xdgTransactionInfo,productId, userId, serverId, roleId, gameCustomInfo, callback);
    }





    /**
     * 查看所有商品列表
     *
     */
    @IscMethod("queryProductList")
    public static void queryProductList(List<String> productIds,XDGPaymentCallback<List<ProductSkuInfo>> callback) {
        XDGPayment.queryProductList(productIds,callback);
    }


    /**
     * Unlike the other methods, this skips XDGPayment and AbsPaymentLib and calls
     * TDSGlobalPaymentComponent directly. It takes no callback, so the caller gets no result.
     */
    @IscMethod("checkIncompleteTransaction4Upload")
    public static void checkIncompleteTransaction4Upload() {
        TDSGlobalPaymentComponent.getInstance().checkIncompleteTransaction4Upload();
    }

}
