/*
 * Purchase update action that adds a mutable int stage to the inherited weak Activity reference.
 */
package com.xd.intl.payment.models;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class TDSPurchasePrepareAction extends TDSPurchaseUpdateAction {

  public int stage;

  public TDSPurchasePrepareAction(WeakReference<Activity> contextWeakReference, int stage) {
    super(contextWeakReference);
    this.stage = stage;
  }
}
