/*
 * Retrofit declarations for the payment backend: SKU lookup, two kinds of order creation, receipt
 * upload, order status and refund list. Each returns an RxJava Observable that makes the request
 * when subscribed.
 */
package com.xd.intl.payment.service;

import com.xd.intl.payment.entities.CheckPayParams;
import com.xd.intl.payment.entities.CheckPayResult;
import com.xd.intl.payment.entities.InlineWebPayOrderParams;
import com.xd.intl.payment.entities.InlineWebPayResultInfo;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.SubmitOrderParams;
import com.xd.intl.payment.entities.SubmitOrderResult;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PaymentApi {

    /**
     * skus and region are sent as query parameters; how several SKUs are joined into the one skus
     * string is left to the caller.
     */
    @GET("/payment/product/v1/query/game/skus")
    Observable<List<ProductSkuInfo>> queryGameProductSkuInfo(@Query("skus") String skus, @Query("region") String region);

    /**
     * 创建内置渠道订单
     */
    @POST("/trade/v1/client/createOrder")
    Observable<CheckPayResult> createInternalOrder(@Body CheckPayParams params);

    /**
     * 创建内嵌网页渠道订单
     */
    @POST("/trade/v1/client/createOrder")
    Observable<CheckPayResult> createInlineWebPayOrder(@Body InlineWebPayOrderParams params);

    /**
     * Posts the purchase proof as the request body. Both order-creation methods above share one
     * endpoint and differ only in the body type they send.
     */
    @POST("/callback/v1/client/pay/notify")
    Observable<SubmitOrderResult> uploadPayCertificate(@Body SubmitOrderParams params);

    @GET("/order/v1/user/order")
    Observable<InlineWebPayResultInfo> queryOrderStatus(@Query("tradeNo") String tradeNo);

    @GET("/order/v1/user/repayOrders")
    Observable<RefundDetailsWrapper> fetchRefundList(@Query("userId") String userId);
}
