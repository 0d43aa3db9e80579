/*
 * Purchase update action that adds a final XDGOrderInfo to the inherited weak Activity reference.
 * That reference's get returns null once the Activity has been collected.
 */
package com.xd.intl.payment.models;

import android.app.Activity;

import com.xd.intl.payment.entities.XDGOrderInfo;

import java.lang.ref.WeakReference;

public class TDSInternalOrderUpdateAction extends TDSPurchaseUpdateAction {

  public final XDGOrderInfo orderInfo;

  public TDSInternalOrderUpdateAction(
      WeakReference<Activity> contextWeakReference, XDGOrderInfo orderInfo) {
    super(contextWeakReference);
    this.orderInfo = orderInfo;
  }
}
