/*
 * Carries the eleven values that PaymentService.uploadPayCertificate passes to
 * PaymentApi.uploadPayCertificate. The constructor stores each one unchanged.
 */
package com.xd.intl.payment.entities;

public class SubmitOrderParams {

  public int channelType;
  public String outTradeNo;
  public int paymentType;
  public String productId;
  public String rawCallback;
  public String tradeNo;
  public String bankTradeNo;
  public int orderType;
  public String serverId;
  public String roleId;
  public String gameExt;

  /**
   * channelType, paymentType and orderType are all ints, so swapping them still compiles. Keep the
   * order used in PaymentService.uploadPayCertificate.
   */
  public SubmitOrderParams(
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
    this.channelType = channelType;
    this.outTradeNo = outTradeNo;
    this.paymentType = paymentType;
    this.productId = productId;
    this.rawCallback = rawCallback;
    this.tradeNo = tradeNo;
    this.bankTradeNo = bankTradeNo;
    this.orderType = orderType;
    this.serverId = serverId;
    this.roleId = roleId;
    this.gameExt = gameExt;
  }
}
