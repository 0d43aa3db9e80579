/*
 * Pairs a list of RefundDetails, which Gson maps to the JSON key "list", with a String-to-String
 * map named skuPriceMap. The constructor stores both as given.
 */
package com.xd.intl.payment.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class RefundDetailsWrapper {

  @SerializedName("list")
  public List<RefundDetails> refundDetailsList;

  public Map<String, String> skuPriceMap;

  public RefundDetailsWrapper(
      List<RefundDetails> refundDetailsList, Map<String, String> skuPriceMap) {
    this.refundDetailsList = refundDetailsList;
    this.skuPriceMap = skuPriceMap;
  }
}
