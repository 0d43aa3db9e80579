/*
 * Holds one refund record as plain public fields and gives it value semantics. equals and hashCode
 * both cover all ten fields, toString prints them, and clone copies each field into a new
 * instance. RefundDetailsWrapper carries these records in a list, and RepayAction carries a single
 * one.
 */
package com.xd.intl.payment.entities;

import java.util.Objects;

public class RefundDetails implements Cloneable {

  public String tradeNo;
  public String productId;
  public String currency;
  public String outTradeNo;
  /**
   * equals compares this with Double.compare, so NaN equals NaN and 0.0 differs from -0.0. That
   * matches the boxed Double that Objects.hash uses, which keeps equals and hashCode consistent.
   */
  public double refundAmount;
  public int supplyStatus;
  public int platform;
  public String channelId;
  public String channelType;
  public String price;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RefundDetails that = (RefundDetails) o;
    // The int fields are boxed by Objects.equals, which still compares them by value.
    return Double.compare(that.refundAmount, refundAmount) == 0
        && Objects.equals(tradeNo, that.tradeNo)
        && Objects.equals(productId, that.productId)
        && Objects.equals(currency, that.currency)
        && Objects.equals(supplyStatus, that.supplyStatus)
        && Objects.equals(platform, that.platform)
        && Objects.equals(channelId, that.channelId)
        && Objects.equals(channelType, that.channelType)
        && Objects.equals(outTradeNo, that.outTradeNo)
        && Objects.equals(price, that.price);
  }

  @Override
  public int hashCode() {
    return Objects.hash(
        tradeNo,
        productId,
        currency,
        outTradeNo,
        refundAmount,
        supplyStatus,
        platform,
        channelId,
        channelType,
        price);
  }

  @Override
  public String toString() {
    // Some labels differ from the field names: tradeNo prints as orderId, refundAmount as amount
    // and supplyStatus as status.
    return "RefundDetails{"
        + "orderId='"
        + tradeNo
        + '\''
        + ", productId='"
        + productId
        + '\''
        + ", currency='"
        + currency
        + '\''
        + ", outTradeNo='"
        + outTradeNo
        + '\''
        + ", amount="
        + refundAmount
        + ", status='"
        + supplyStatus
        + '\''
        + ", platform='"
        + platform
        + '\''
        + ", channelId='"
        + channelId
        + '\''
        + ", channelType='"
        + channelType
        + '\''
        + ", price='"
        + price
        + '\''
        + '}';
  }

  @Override
  public RefundDetails clone() {
    // Builds the copy field by field instead of calling super.clone, so there is no
    // CloneNotSupportedException path. The String fields are shared, which is harmless because
    // Strings are immutable.
    RefundDetails refundDetails = new RefundDetails();
    refundDetails.tradeNo = this.tradeNo;
    refundDetails.productId = this.productId;
    refundDetails.currency = this.currency;
    refundDetails.outTradeNo = this.outTradeNo;
    refundDetails.refundAmount = this.refundAmount;
    refundDetails.supplyStatus = this.supplyStatus;
    refundDetails.platform = this.platform;
    refundDetails.channelId = this.channelId;
    refundDetails.channelType = this.channelType;
    refundDetails.price = this.price;
    return refundDetails;
  }
}
