/*
 * Purchase update action that adds a final PurchaseDetails and an int order status to the
 * inherited weak Activity reference. That reference's get may return null once the Activity has
 * been collected.
 */
package com.xd.intl.payment.models;

import android.app.Activity;

import com.xd.intl.payment.entities.PurchaseDetails;

import java.lang.ref.WeakReference;

public class TDSOrderUpdateAction extends TDSPurchaseUpdateAction {

  public final PurchaseDetails purchaseDetails;
  public final int orderStatus;

  public TDSOrderUpdateAction(
      WeakReference<Activity> contextWeakReference,
      PurchaseDetails purchaseDetails,
      int orderStatus) {
    super(contextWeakReference);
    this.purchaseDetails = purchaseDetails;
    this.orderStatus = orderStatus;
  }
}
