/*
 * Action carrying the xdOrderId string, the Billing Library Purchase and an int delay. All three
 * are public, mutable fields set by the constructor.
 */
package com.xd.intl.payment.models;

import com.android.billingclient.api.Purchase;
import com.xd.intl.common.model.Action;

/** Action to consume a purchase. */
public class ConsumePurchaseAction extends Action {

  public String xdOrderId;
  public Purchase purchase;
  public int delay;

  public ConsumePurchaseAction(String xdOrderId, Purchase purchase, int delay) {
    this.xdOrderId = xdOrderId;
    this.purchase = purchase;
    this.delay = delay;
  }
}
