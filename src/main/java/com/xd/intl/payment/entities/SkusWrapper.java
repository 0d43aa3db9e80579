/*
 * Holds a final reference to a Billing Library SkuDetails list. The private constructor leaves it
 * null, and the public one stores the given list as is.
 */
package com.xd.intl.payment.entities;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/** Contains the list of available {@link SkuDetails}. */
public class SkusWrapper {

  public final List<SkuDetails> skuDetailsList;

  private SkusWrapper() {
    this.skuDetailsList = null;
  }

  public SkusWrapper(List<SkuDetails> skuDetailsList) {
    this.skuDetailsList = skuDetailsList;
  }
}
