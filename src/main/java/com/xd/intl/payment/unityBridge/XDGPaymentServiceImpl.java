/*
 * Implements the bridge payment service by forwarding each call to XDGPayment and turning the
 * asynchronous XDGPaymentResult into a JSON string for BridgeCallback.onResult. Order calls go
 * through handlerOrderInfoToBridge, which echoes the request fields under "orderInfo" or returns
 * an "error" object. Query calls always carry their data list and add an "error" object on a
 * non-zero code. pay and payWithWeb serialize the whole result object, and refund checks go
 * through convertRefundCheckResultToBridge.
 */
package com.xd.intl.payment.unityBridge;

import android.util.Log;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.payment.XDGPayment;
import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.TDSGlobalSkuDetails;
import com.xd.intl.payment.entities.XDGTransactionInfo;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XDGPaymentServiceImpl implements XDGPaymentService {

    /**
     * The tag uses the interface's simple name, so log lines read XDGPaymentService.
     */
    private static final String TAG = XDGPaymentService.class.getSimpleName();

    @Override
    public void payWithProduct(final String orderId, final String productId, String roleId, String serverId,
                               String ext, final BridgeCallback callback) {
        // Logs every argument, including ext, before delegating.
        Log.i(TAG, "payWithProduct:" + orderId + " productId:" + productId + " role:" + roleId + " serverId:" + serverId + " ext:" + ext);
        XDGPayment.payWithProduct(orderId, productId, roleId, serverId, ext, new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object data) {
                // Only the code and debugMessage are used; the data object from the payment is
                // discarded.
                callback.onResult(handlerOrderInfoToBridge(orderId, productId, roleId, serverId, ext, result.code, result.debugMessage));
            }
        });
    }

    @Override
    public void queryWithProductIds(String[] productIds, final BridgeCallback callback) {
        Log.i(TAG, "queryWithProductIds");
        // Arrays.asList gives a fixed-size list view over the bridge array.
        final List<String> ids = Arrays.asList(productIds);
        XDGPayment.queryWithProductIds(ids, new XDGPaymentCallback<List<TDSGlobalSkuDetails>>() {

            @Override
            public void onPaymentCallback(XDGPaymentResult result, List<TDSGlobalSkuDetails> data) {
                Map<String, Object> resultParam = new HashMap<>();
                // "products" is always present, even on failure. Example: code 3 yields
                // {"products":…, "error":{"code":3,"error_msg":…}}.
                resultParam.put("products", data);
                if (result.code != 0) {
                    Map<String, Object> errorParam = new HashMap<>();
                    errorParam.put("code", result.code);
                    errorParam.put("error_msg", result.debugMessage);
                    resultParam.put("error", errorParam);
                }
                callback.onResult(BridgeJsonHelper.object2JsonString(resultParam));
            }
        });

    }

    @Override
    public void queryRestoredPurchases(final BridgeCallback callback) {
        Log.i(TAG, "queryRestoredPurchases");
        XDGPayment.queryRestoredPurchases(new XDGPaymentCallback<List<XDGTransactionInfo>>() {

            @Override
            public void onPaymentCallback(XDGPaymentResult result, List<XDGTransactionInfo> data) {
                Map<String, Object> resultParam = new HashMap<>();
                // Same shape as the product queries, keyed "transactions".
                resultParam.put("transactions", data);
                if (result.code != 0) {
                    Map<String, Object> errorParam = new HashMap<>();
                    errorParam.put("code", result.code);
                    errorParam.put("error_msg", result.debugMessage);
                    resultParam.put("error", errorParam);
                }
                callback.onResult(BridgeJsonHelper.object2JsonString(resultParam));
            }
        });
    }

    @Override
    public void restorePurchase(String purchaseToken, String productId, final String orderId, final String roleId,
                                final String serverId, final String ext, final BridgeCallback callback) {
        Log.i(TAG, "restorePurchase productId:" + productId + " role:" + roleId + " serverId:" + serverId + " ext:" + ext);
        // Builds the transaction from bridge fields: token, productId and orderId on the info. The
        // same token and productId are repeated in a nested PurchaseDetails under
        // replenishmentOrderPurchaseDetails, and the other fields are left at their defaults.
        XDGTransactionInfo transactionInfo = new XDGTransactionInfo();
        transactionInfo.purchaseToken = purchaseToken;
        transactionInfo.productId = productId;
        transactionInfo.orderId = orderId;
        PurchaseDetails purchaseDetails = new PurchaseDetails();
        purchaseDetails.purchaseToken = purchaseToken;
        purchaseDetails.productId = productId;
        transactionInfo.replenishmentOrderPurchaseDetails = purchaseDetails;
        XDGPayment.restorePurchase(transactionInfo, orderId, productId, roleId, serverId, ext, new XDGPaymentCallback<Object>() {

            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object data) {
                // The response echoes the request fields exactly as payWithProduct does.
                callback.onResult(handlerOrderInfoToBridge(orderId, productId, roleId, serverId, ext, result.code, result.debugMessage));
            }
        });
    }

    @Override
    public void payWithWeb(String orderId, String productId, String productName, double payAmount, String roleId, String serverId, String extras, BridgeCallback callback) {
        // Only serverId and roleId are logged here.
        Log.i(TAG, "payWithWeb:" + serverId + " role:" + roleId);
        XDGPayment.payWithWeb(orderId, productId, productName, payAmount, roleId, serverId, extras, new XDGPaymentCallback<Object>() {

            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object data) {
                // The whole XDGPaymentResult is serialized, so the JSON field names follow that
                // class.
                callback.onResult(BridgeJsonHelper.object2JsonString(result));
            }
        });

    }

    @Override
    public void queryProductList(String[] productIds, BridgeCallback callback) {
        // No logging; the response shape matches queryWithProductIds.
        XDGPayment.queryProductList(Arrays.asList(productIds), new XDGPaymentCallback<List<ProductSkuInfo>>() {

            @Override
            public void onPaymentCallback(XDGPaymentResult result, List<ProductSkuInfo> data) {
                Map<String, Object> resultParam = new HashMap<>();
                resultParam.put("products", data);
                if (result.code != 0) {
                    Map<String, Object> errorParam = new HashMap<>();
                    errorParam.put("code", result.code);
                    errorParam.put("error_msg", result.debugMessage);
                    resultParam.put("error", errorParam);
                }
                callback.onResult(BridgeJsonHelper.object2JsonString(resultParam));
            }
        });

    }

    @Override
    public void pay(String payType, String orderId, String productId, String productName, double payAmount, String roleId, String serverId, String ext, BridgeCallback callback) {
        // The try covers building the params and starting the payment. An exception from either
        // produces a result with code -1 and the message "pay error: " plus the exception message.
        try {

            PayDetailsParams params = PayDetailsParams.newBuilder()
                    .setGameOrderId(orderId)
                    .setProductId(productId)
                    .setProductName(productName)
                    .setPayAmount(payAmount)
                    .setRoleId(roleId)
                    .setServerId(serverId)
                    .setExt(ext)
                    .build();
            // payType is passed alongside the params; the "payWithUI" overload below omits it.
            XDGPayment.pay(payType, params, new XDGPaymentCallback<Object>() {

                @Override
                public void onPaymentCallback(XDGPaymentResult result, Object data) {
                    callback.onResult(BridgeJsonHelper.object2JsonString(result));
                }
            });

        } catch (Exception e) {
            String errorMessage = "pay error: " + e.getMessage();
            TDSLogger.w(errorMessage);
            callback.onResult(BridgeJsonHelper.object2JsonString(new XDGPaymentResult(-1, errorMessage)));
        }
    }

    @Override
    public void pay(String orderId, String productId, String productName, double payAmount, String roleId, String serverId, String ext, BridgeCallback callback) {
        try {

            PayDetailsParams params = PayDetailsParams.newBuilder()
                    .setGameOrderId(orderId)
                    .setProductId(productId)
                    .setProductName(productName)
                    .setPayAmount(payAmount)
                    .setRoleId(roleId)
                    .setServerId(serverId)
                    .setExt(ext)
                    .build();
            // This overload backs the "payWithUI" bridge method.
            XDGPayment.pay(params, new XDGPaymentCallback<Object>() {

                @Override
                public void onPaymentCallback(XDGPaymentResult result, Object data) {
                    callback.onResult(BridgeJsonHelper.object2JsonString(result));
                }
            });

        } catch (Exception e) {
            String errorMessage = "pay error: " + e.getMessage();
            TDSLogger.w(errorMessage);
            callback.onResult(BridgeJsonHelper.object2JsonString(new XDGPaymentResult(-1, errorMessage)));
        }
    }

    @Override
    public void checkRefundStatus(final BridgeCallback bridgeCallback) {
        // Both the result code and the data are handed to convertRefundCheckResultToBridge.
        XDGPayment.checkRefundStatus(new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object data) {
                bridgeCallback.onResult(convertRefundCheckResultToBridge(result, data));
            }
        });
    }

    @Override
    public void checkRefundStatusWithUI(final BridgeCallback bridgeCallback) {
        XDGPayment.checkRefundStatusWithUI(new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object data) {
                bridgeCallback.onResult(convertRefundCheckResultToBridge(result, data));
            }
        });
    }

    /**
     * Only code 0 counts as success, and the two keys never appear together. Example: code 0 with
     * orderId "o1" gives
     * {"orderInfo":{"orderId":"o1","productId":…,"roleId":…,"serverId":…,"ext":…}}. Code 2 gives
     * {"error":{"code":2,"error_msg":…}}.
     */
    private String handlerOrderInfoToBridge(String orderId, String productId, String roleId, String serverId, String ext, int responseCode, String errorMessage) {
        Map<String, Object> resultParam = new HashMap<>();
        if (responseCode == 0) {
            Map<String, Object> orderInfoParam = new HashMap<>();
            orderInfoParam.put("orderId", orderId);
            orderInfoParam.put("productId", productId);
            orderInfoParam.put("roleId", roleId);
            orderInfoParam.put("serverId", serverId);
            orderInfoParam.put("ext", ext);
            resultParam.put("orderInfo", orderInfoParam);
        } else {
            Map<String, Object> errorParam = new HashMap<>();
            errorParam.put("code", responseCode);
            errorParam.put("error_msg", errorMessage);
            resultParam.put("error", errorParam);
        }

        return BridgeJsonHelper.object2JsonString(resultParam);
    }

    /**
     * "code" and "msg" are always present. "data":{"list":[…]} is added only when the code is 0
     * and data is a List, so a success with non-list data yields only code and msg. Example: code
     * 0 with [x] gives {"code":0,"msg":…,"data":{"list":[x]}}.
     */
    private String convertRefundCheckResultToBridge(XDGPaymentResult result, Object data) {
        Map<String, Object> resultParam = new HashMap<>();
        resultParam.put("code", result.code);
        resultParam.put("msg", result.debugMessage);

        if (result.code == 0 && data instanceof List) {
            Map<String, Object> itemData = new HashMap<>();
            try {
                itemData.put("list", (List) data);
            } catch (Exception e) {
                // A failed put is only logged; "data" is still added, as an empty object.
                TDSLogger.e(e.getMessage());
            }
            resultParam.put("data", itemData);
        }
        return BridgeJsonHelper.object2JsonString(resultParam);
    }
}
