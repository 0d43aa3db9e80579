/*
 * Pairs an order's info with its purchase details. Both references are final once the object is
 * built.
 */
package com.xd.intl.payment.entities;

public class LegacyOrder {
    public final XDGOrderInfo orderInfo;
    public final PurchaseDetails purchaseDetails;

    public LegacyOrder(XDGOrderInfo orderInfo, PurchaseDetails purchaseDetails) {
        this.orderInfo = orderInfo;
        this.purchaseDetails = purchaseDetails;
    }
}
