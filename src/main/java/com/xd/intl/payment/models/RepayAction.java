/*
 * Action carrying one RefundDetails in a public, mutable field set by the constructor.
 */
package com.xd.intl.payment.models;

import com.xd.intl.common.model.Action;
import com.xd.intl.payment.entities.RefundDetails;

public class RepayAction extends Action {

  public RefundDetails refundDetails;

  public RepayAction(RefundDetails refundDetails) {
    this.refundDetails = refundDetails;
  }
}
