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

  final PaymentApi api;

  public PaymentService() {
    this.api = Api.getInstance().getXDBizService(PaymentApi.class);
  }

  public Observable<CheckPayResult> createInternalOrder(
      String cpOrderId,
      String cpItem,
      int xdAppId,
      String currency,
      int paymentType,
      String price,
      int orderType,
      String serverId,
      String roleId,
      String ext,
      String productId,
      String cpOrderTime,
      String rkey,
      String cpSignType) {

    CheckPayParams checkPayParams =
        new CheckPayParams(
            cpOrderId,
            cpItem,
            xdAppId,
            currency,
            paymentType,
            price,
            orderType,
            serverId,
            roleId,
            ext,
            productId,
            cpOrderTime,
            rkey,
            cpSignType);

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

    return api.fetchRefundList(GlobalUserStore.INSTANCE.getCurrentXDUser().getId());
  }

  public Observable<CheckPayResult> createInlinePayOrder(
      String cpOrderId,
      String cpItem,
      int xdAppId,
      String currency,
      int paymentType,
      String price,
      int orderType,
      String serverId,
      String roleId,
      String ext,
      String productId,
      String cpOrderTime,
      String rkey,
      String cpSignType) {

    InlineWebPayOrderParams inlineWebPayOrderParams =
        new InlineWebPayOrderParams(
            cpOrderId,
            cpItem,
            xdAppId,
            currency,
            paymentType,
            price,
            orderType,
            serverId,
            roleId,
            ext,
            null,
            productId,
            cpOrderTime,
            rkey,
            cpSignType);

    return api.createInlineWebPayOrder(inlineWebPayOrderParams);
  }

  public Observable<InlineWebPayResultInfo> queryOrderStatus(String orderNo) {

    return api.queryOrderStatus(orderNo);
  }

  public Observable<List<ProductSkuInfo>> queryGameProductSkuInfo(
      String gameId, String productId) {

    return api.queryGameProductSkuInfo(gameId, productId);
  }
}
