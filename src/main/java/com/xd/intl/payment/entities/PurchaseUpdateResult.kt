/*
 * Outcome of a purchase update with its response code; only Success carries a Purchase, Canceled
 * and Failed pass null, and Failed adds a debug message.
 */
package com.xd.intl.payment.entities

import com.android.billingclient.api.Purchase

sealed class PurchaseUpdateResult private constructor(open val respCode: Int, open val purchases: Purchase?) {
    data class Success(override val respCode: Int, override val purchases: Purchase) :
        PurchaseUpdateResult(respCode, purchases)

    data class Canceled(override val respCode: Int) : PurchaseUpdateResult(respCode, null)

    data class Failed(override val respCode: Int, val debugMsg: String) : PurchaseUpdateResult(respCode, null)
}
