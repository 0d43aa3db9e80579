/*
 * Declares billing operations as RxJava streams: connect emits BillingClient instances, queries
 * and the purchase flow each emit one result through Single, and acknowledge or consume emit a
 * String.
 */
package com.xd.intl.payment.wallet

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.xd.intl.payment.entities.PayResult
import com.xd.intl.payment.entities.PurchaseDetails
import com.xd.intl.payment.entities.SkusWrapper
import io.reactivex.Flowable
import io.reactivex.Single

interface IBillingPay {
    fun connect(): Flowable<BillingClient>
    fun queryPurchases(skuType: String?): Single<Purchase.PurchasesResult>
    fun queryWithProduct(skuId: String?): Single<SkuDetails>
    fun queryWithProducts(skuIds: List<String>?): Single<SkusWrapper>
    fun queryRestoredPurchases(): Single<List<PurchaseDetails>>
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Single<PayResult>
    /**
     * Unlike the two methods below, it returns no stream for the caller to observe.
     */
    fun acknowledgeOrConsumePurchase(xdOrderId: String?, purchase: Purchase?)
    fun acknowledgePurchase(xdOrderId: String?, purchase: Purchase?): Single<String>
    fun consumePurchase(xdOrderId: String?, purchase: Purchase?): Single<String>
}
