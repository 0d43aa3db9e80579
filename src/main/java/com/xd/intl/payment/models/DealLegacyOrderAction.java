/*
 * Action that carries one LegacyOrder in a final field set once by the constructor.
 */
package com.xd.intl.payment.models;

import com.xd.intl.common.model.Action;
import com.xd.intl.payment.entities.LegacyOrder;

public class DealLegacyOrderAction extends Action {

  public final LegacyOrder legacyOrder;

  public DealLegacyOrderAction(LegacyOrder legacyOrder) {
    this.legacyOrder = legacyOrder;
  }
}
