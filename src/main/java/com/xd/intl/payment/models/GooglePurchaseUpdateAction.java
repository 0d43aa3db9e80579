/*
 * Action pairing a Billing Library BillingResult with a single Purchase rather than a list. Both
 * are final fields set by the constructor.
 */
package com.xd.intl.payment.models;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.xd.intl.common.model.Action;

/** Action to handle the update events for Google purchases. */
public class GooglePurchaseUpdateAction extends Action {

  public final BillingResult billingResult;
  public final Purchase purchase;

  public GooglePurchaseUpdateAction(BillingResult billingResult, Purchase purchase) {
    this.billingResult = billingResult;
    this.purchase = purchase;
  }
}
