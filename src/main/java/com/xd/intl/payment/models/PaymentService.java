/*
 * Thin facade over the PaymentService API object that it obtains from the shared Api instance.
 * Each method either passes its arguments straight through or packs them into a parameter object,
 * and returns the resulting RxJava Observable unchanged. No method here subscribes or sets
 * schedulers; that is left to callers.
 */
package com.xd.intl.payment.models;

import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.Api;
import com.xd.intl.payment.entities.CheckPayParams;
import com.xd.intl.payment.entities.CheckPayResult;
import com.xd.intl.payment.entities.InlineWebPayOrderParams;
import com.xd.intl.payment.entities.InlineWebPayResultInfo;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.SubmitOrderParams;
import com.xd.intl.payment.entities.SubmitOrderResult;
import com.xd.intl.payment.service.PaymentApi;

import io.reactivex.Observable;

import java.util.List;

public class PaymentService {

  /**
   * Set once in the constructor and shared by every method of this instance.
   */
  final PaymentApi api;

  public PaymentService() {
    // Fetched eagerly, so constructing a PaymentService calls Api.getInstance immediately.
    this.api = Api.getInstance().getXDBizService(PaymentApi.class);
  }

  /**
   * The argument order matches the CheckPayParams constructor exactly. price and priceAmountMicros
   * both travel as Strings, unconverted.
   */
  public Observable<CheckPayResult> createInternalOrder(
      String appRoleId,
      String appServerId,
      int channelType,
      String currency,
      int orderType,
      String outTradeNo,
      int paymentType,
      String productId,
      String remark,
      String userId,
      String refundTradeNo,
      String eventSessionId,
      String price,
      String priceAmountMicros) {

    CheckPayParams checkPayParams =
        new CheckPayParams(
            appRoleId,
            appServerId,
            channelType,
            currency,
            orderType,
            outTradeNo,
            paymentType,
            productId,
            remark,
            userId,
            refundTradeNo,
            eventSessionId,
            price,
            priceAmountMicros);

    return api.createInternalOrder(checkPayParams);
  }

  public Observable<SubmitOrderResult> uploadPayCertificate(
      int channelType,
      String outTradeNo,
      int paymentType,
      String productId,
      String rawCallback,
      String tradeNo,
      String bankTradeNo,
      int orderType,
      String serverId,
      String roleId,
      String gameExt) {

    // Packs the eleven arguments into SubmitOrderParams in unchanged order.
    SubmitOrderParams submitOrderParams =
        new SubmitOrderParams(
            channelType,
            outTradeNo,
            paymentType,
            productId,
            rawCallback,
            tradeNo,
            bankTradeNo,
            orderType,
            serverId,
            roleId,
            gameExt);
    return api.uploadPayCertificate(submitOrderParams);
  }

  public Observable<RefundDetailsWrapper> fetchRefundList() {

    // The user id is read when this method runs, not when the Observable is subscribed. The
    // request is therefore tied to whoever is the current user at call time.
    return api.fetchRefundList(GlobalUserStore.INSTANCE.getCurrentXDUser().getId());
  }

  /**
   * Mirrors createInternalOrder, but takes subChannelCode and region where that method takes
   * refundTradeNo and eventSessionId.
   */
  public Observable<CheckPayResult> createInlinePayOrder(
      String appRoleId,
      String appServerId,
      int channelType,
      String currency,
      int orderType,
      String outTradeNo,
      int paymentType,
      String productId,
      String remark,
      String userId,
      String subChannelCode,
      String region,
      String price,
      String priceAmountMicros) {

    // The eleventh constructor argument is always null; subChannelCode and region follow it.
    InlineWebPayOrderParams inlineWebPayOrderParams =
        new InlineWebPayOrderParams(
            appRoleId,
            appServerId,
            channelType,
            currency,
            orderType,
            outTradeNo,
            paymentType,
            productId,
            remark,
            userId,
            null,
            subChannelCode,
            region,
            price,
            priceAmountMicros);

    return api.createInlineWebPayOrder(inlineWebPayOrderParams);
  }

  public Observable<InlineWebPayResultInfo> queryOrderStatus(String orderNo) {

    return api.queryOrderStatus(orderNo);
  }

  /**
   * Passes the skus string and the region unchanged and returns a list of ProductSkuInfo.
   */
  public Observable<List<ProductSkuInfo>> queryGameProductSkuInfo(
      String skus, String region) {

    return api.queryGameProductSkuInfo(skus, region);
  }
}
