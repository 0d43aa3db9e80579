/*
 * Immutable wrapper carrying the BillingResult of a billing operation.
 */
package com.xd.intl.payment.entities;

import com.android.billingclient.api.BillingResult;

public class PayResult {
    public final BillingResult billingResult;

    public PayResult(BillingResult billingResult) {
        this.billingResult = billingResult;
    }
}
