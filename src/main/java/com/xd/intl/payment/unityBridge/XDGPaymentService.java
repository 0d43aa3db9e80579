/*
 * Declares the payment operations a cross-language bridge exposes. Each operation is registered
 * under the string in its @BridgeMethod and reads named arguments given by @BridgeParam. Results
 * arrive asynchronously through the trailing BridgeCallback, and XDGPaymentServiceImpl supplies
 * the behavior.
 */
package com.xd.intl.payment.unityBridge;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

/**
 * The bridge uses this name to locate the service.
 */
@BridgeService("XDGPaymentService")
public interface XDGPaymentService extends IBridgeService {

    @BridgeMethod("payWithProduct")
    void payWithProduct(@BridgeParam("orderId") String orderId,
                        @BridgeParam("productId") String productId,
                        @BridgeParam("roleId") String roleId,
                        @BridgeParam("serverId") String serverId,
                        @BridgeParam("ext") String extras,
                        BridgeCallback bridgeCallback);

    @BridgeMethod("queryWithProductIds")
    void queryWithProductIds(@BridgeParam(value = "productIds", arrayClz = String.class) String[] productIds, BridgeCallback bridgeCallback);

    @BridgeMethod("queryRestoredPurchases")
    void queryRestoredPurchases(BridgeCallback bridgeCallback);

    @BridgeMethod("restorePurchase")
    void restorePurchase(@BridgeParam("purchaseToken") String purchaseToken,
                         @BridgeParam("productId") String productId,
                         @BridgeParam("orderId") String orderId,
                         @BridgeParam("roleId") String roleId,
                         @BridgeParam("serverId") String serverId,
                         @BridgeParam("ext") String extras,
                         BridgeCallback bridgeCallback);

    /**
     * This method reads its extra data from the key "extras", while the other order methods use
     * "ext", so callers must send the matching key.
     */
    @BridgeMethod("payWithWeb")
    void payWithWeb(@BridgeParam("orderId") String orderId,
                    @BridgeParam("productId") String productId,
                    @BridgeParam("productName") String productName,
                    @BridgeParam("payAmount") double payAmount,
                    @BridgeParam("roleId") String roleId,
                    @BridgeParam("serverId") String serverId,
                    @BridgeParam("extras") String extras,
                    BridgeCallback bridgeCallback);

    @BridgeMethod("queryProductList")
    void queryProductList(@BridgeParam(value = "productIds", arrayClz = String.class) String[] productIds, BridgeCallback bridgeCallback);

    /**
     * The two Java overloads named pay are told apart on the bridge only by "pay" and "payWithUI";
     * this one also takes a payType.
     */
    @BridgeMethod("pay")
    void pay(@BridgeParam("payType") String payType,
             @BridgeParam("orderId") String orderId,
             @BridgeParam("productId") String productId,
             @BridgeParam("productName") String productName,
             @BridgeParam("payAmount") double payAmount,
             @BridgeParam("roleId") String roleId,
             @BridgeParam("serverId") String serverId,
             @BridgeParam("ext") String extras,
             BridgeCallback bridgeCallback);

    @BridgeMethod("payWithUI")
    void pay(@BridgeParam("orderId") String orderId,
             @BridgeParam("productId") String productId,
             @BridgeParam("productName") String productName,
             @BridgeParam("payAmount") double payAmount,
             @BridgeParam("roleId") String roleId,
             @BridgeParam("serverId") String serverId,
             @BridgeParam("ext") String extras,
             BridgeCallback bridgeCallback); // 带UI入口

    /**
     * Both refund checks return the same JSON shape, built by
     * XDGPaymentServiceImpl.convertRefundCheckResultToBridge.
     */
    @BridgeMethod("checkRefundStatus")
    void checkRefundStatus(BridgeCallback bridgeCallback);

    @BridgeMethod("checkRefundStatusWithUI")
    void checkRefundStatusWithUI(BridgeCallback bridgeCallback);
}
