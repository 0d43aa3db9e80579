/*
 * Base action for purchase events. It holds the Activity weakly, so an action that outlives the
 * screen does not keep the Activity from being garbage collected.
 */
package com.xd.intl.payment.models;

import android.app.Activity;

import com.xd.intl.common.model.Action;

import java.lang.ref.WeakReference;

public class TDSPurchaseUpdateAction extends Action {

  public WeakReference<Activity> contextWeakReference;

  public TDSPurchaseUpdateAction(WeakReference<Activity> contextWeakReference) {
    this.contextWeakReference = contextWeakReference;
  }
}
