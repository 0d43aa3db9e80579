/*
 * Wraps the Play Billing client in RxJava streams for querying in-app products, launching
 * purchases, querying owned purchases, and acknowledging and consuming them. Every billing call
 * first subscribes to the shared connection flowable and takes its first client, so each operation
 * waits until the billing client is available. Purchase outcomes do not come back through the
 * launch call; they arrive in onPurchasesUpdated and are pushed to the subject handed to init.
 * Acknowledge and consume requests go through an internal subject that is drained one at a time on
 * a dedicated single thread. A failed request may be queued again with a five-second delay.
 */
package com.xd.intl.payment.wallet

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Looper
import androidx.annotation.CheckResult
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.xd.intl.common.base.AbstractSubscriber
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.payment.entities.PayResult
import com.xd.intl.payment.entities.PurchaseDetails
import com.xd.intl.payment.entities.PurchaseUpdateResult
import com.xd.intl.payment.entities.SkusWrapper
import com.xd.intl.payment.exceptions.PayFlowException
import com.xd.intl.payment.models.ConsumePurchaseAction
import com.xd.intl.payment.utils.IncompleteTransactionManager
import com.xd.intl.payment.wallet.flow.BillingClientFactory
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class GoogleBillingPayImpl : IBillingPay, PurchasesUpdatedListener {
    /**
     * Set only by init; until then onPurchasesUpdated drops every result because of the safe
     * calls.
     */
    private var updateSubject: PublishSubject<PurchaseUpdateResult>? = null
    /**
     * Holds only the most recent acknowledge/consume chain, since each queued action overwrites
     * it; a service disconnect disposes just that chain.
     */
    private var acknowledgeOrConsumeDisposable: Disposable? = null
    /**
     * One background thread, so queued acknowledge/consume actions and their results are handled
     * in order and never at the same time.
     */
    private val singleThreadScheduler: Scheduler = Schedulers.from(Executors.newSingleThreadExecutor())
    /**
     * Queue of purchases waiting to be acknowledged and/or consumed, built on first access by the
     * named initializer. Both acknowledgeOrConsumePurchase and the retry path feed it.
     */
    private val acknowledgeAndConsumeSubject: PublishSubject<ConsumePurchaseAction> by lazy(
            GoogleBillingPayImplAcknowledgeAndConsumeSubjectInitializer)
    /**
     * The empty Completable switched to the main thread makes the factory's flowable get
     * subscribed from the main thread. The factory is built when this object is built, and this
     * object is passed in as the purchase listener so launch results reach onPurchasesUpdated.
     */
    private val connectionFlowable: Flowable<BillingClient> = Completable
            .complete()
            .observeOn(AndroidSchedulers.mainThread())
            .andThen(
                    BillingClientFactory(LifeUtil.getApp().applicationContext)
                            .createBillingFlowable(this, object : IBillingServiceConnectionStateListener {
                                override fun onBillingSetupFinished() {
                                    //Billing Service connect success
                                }

                                // Cancels the acknowledge/consume chain in flight, because it can
                                // no longer finish over the lost connection.
                                override fun onBillingServiceDisconnected() {
                                    acknowledgeOrConsumeDisposable?.dispose()
                                }
                            })
            )

    /**
     * Call this before starting any purchase: it sets where purchase results go and starts the
     * acknowledge/consume consumer.
     */
    fun init(purchaseUpdateResultPublishSubject: PublishSubject<PurchaseUpdateResult>) {
        updateSubject = purchaseUpdateResultPublishSubject
        listen2AcknowledgeAndConsumePurchase()
    }

    /**
     * Queries the single SKU, builds billing-flow params from its details and launches the flow.
     * The returned PayResult only reflects whether the flow launched; the real purchase outcome
     * arrives later via onPurchasesUpdated. A null or empty skuId fails at once with XDGError
     * 9999.
     */
    fun startPayWithProduct(activity: Activity, skuId: String?, userId: String?)
            : Single<PayResult> {
        return skuId.takeIf { !it.isNullOrEmpty() }?.let { sku ->
            queryWithProduct(sku).flatMap {
                val billingFlowBuilder = BillingFlowParams.newBuilder()
                        .setSkuDetails(it)

                // The account id is attached only when userId is non-empty; otherwise the params
                // carry no account id.
                userId.takeIf { !it.isNullOrEmpty() }?.let { account ->
                    TDSLogger.i("startPayWithProduct userId: $account")
                    billingFlowBuilder.setObfuscatedAccountId(account)
                }

                Single.just(billingFlowBuilder.build())
            }.flatMap {
                launchBillingFlow(activity, it)
            }
        } ?: Single.error(XDGError(
                9999,
                "startPayWithProduct param: 'skuId' is null oe empty, please check"
        ))
    }

    /**
     * Every operation below subscribes to this same flowable and uses firstOrError to take one
     * client from it.
     */
    @CheckResult
    override fun connect(): Flowable<BillingClient> {
        return connectionFlowable
    }

    @SuppressLint("CheckResult")
    @CheckResult
    override fun queryWithProducts(skuIds: List<String>?): Single<SkusWrapper> {
        // Queries INAPP details for the whole list in one async call. The emitter is checked for
        // disposal first, so a result that arrives after the subscriber left is only logged. A
        // non-OK code becomes a PayFlowException carrying that code. A null details list still
        // succeeds, as SkusWrapper(null), and the log shows size -1.
        return skuIds.takeIf { !it.isNullOrEmpty() }?.let { skus ->
            connect().flatMapSingle { billingClient ->
                Single.create { emitter: SingleEmitter<SkusWrapper> ->

                    val skuDetailsParams = SkuDetailsParams.newBuilder()
                            .setSkusList(skus)
                            .setType(BillingClient.SkuType.INAPP)
                            .build()

                    billingClient.querySkuDetailsAsync(skuDetailsParams)
                    { billingResult: BillingResult, details: List<SkuDetails>? ->

                        when {
                            emitter.isDisposed -> {
                                TDSLogger.w("querySkuDetailAsync task has disposed")
                            }
                            isSuccessResult(billingResult) -> {
                                TDSLogger.i("querySkuDetailsAsync onSkuDetailsResponse success: size -> ${details?.size
                                        ?: -1}")
                                emitter.onSuccess(SkusWrapper(details))
                            }
                            else -> {
                                TDSLogger.e("querySkuDetailsAsync onSkuDetailsResponse failed: code=${billingResult.responseCode}, debugMsg=${billingResult.debugMessage}")
                                emitter.onError(exceptionFromResult(billingResult))
                            }
                        }
                    }
                }
            }.firstOrError()
        } ?: Single.error(XDGError(9999,
                "queryWithProducts param: 'skuIds' is null or empty, please check."))
    }

    @SuppressLint("CheckResult")
    @CheckResult
    override fun queryWithProduct(skuId: String?): Single<SkuDetails> {
        // Sends a one-element list to queryWithProducts and returns its first entry. An unknown id
        // that yields no details fails with XDGError 9999 rather than an empty success.
        return skuId.takeIf { !it.isNullOrEmpty() }?.let {
            queryWithProducts(arrayListOf(it)).flatMap {
                if (!it.skuDetailsList.isNullOrEmpty()) {
                    Single.just(it.skuDetailsList[0])
                } else {
                    val errorMsg = "query by product id: $skuId find empty SkuDetails, please check!"
                    TDSLogger.e(errorMsg)
                    Single.error(XDGError(9999, errorMsg))
                }
            }
        } ?: Single.error(XDGError(9999,
                "queryWithProduct param: 'skuId' is null or empty, please check."))
    }

    /**
     * Calls launchBillingFlow on the first client the connection emits and wraps its BillingResult
     * unchanged. A non-OK launch code still succeeds here, so callers must inspect the PayResult.
     */
    @SuppressLint("CheckResult")
    @CheckResult
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Single<PayResult> {
        return connect().flatMap {
            val billingResult = it.launchBillingFlow(activity, params)
            TDSLogger.i("billingResult: respCode = ${billingResult.responseCode}, debugMsg = ${billingResult.debugMessage}")
            Flowable.just(PayResult(billingResult))
        }.firstOrError()
    }

    /**
     * Asks the client for owned purchases of the given type. It maps the callback to success only
     * on OK; any other code fails with a PayFlowException holding the response code. An empty type
     * fails at once with XDGError 9999.
     */
    @SuppressLint("CheckResult")
    @CheckResult
    override fun queryPurchases(skuType: String?): Single<Purchase.PurchasesResult> {
        return skuType.takeIf { !it.isNullOrEmpty() }?.let { type ->
            connect().flatMapSingle { billingClient ->
                Single.create { emitter: SingleEmitter<Purchase.PurchasesResult> ->
                    billingClient.queryPurchasesAsync(type) { billingResult, purchases ->
                        when {
                            emitter.isDisposed -> {
                                TDSLogger.w("queryPurchases task has disposed")
                            }
                            isSuccessResult(billingResult) -> {
                                TDSLogger.i("queryPurchasesAsync onQueryPurchasesResponse success, purchase size: ${purchases.size}")
                                emitter.onSuccess(Purchase.PurchasesResult(billingResult, purchases))
                            }
                            else -> {
                                TDSLogger.e("queryPurchasesAsync onQueryPurchasesResponse failed: code=${billingResult.responseCode}, debugMsg=${billingResult.debugMessage}")
                                emitter.onError(exceptionFromResult(billingResult))
                            }
                        }
                    }
                }
            }.firstOrError()
        } ?: Single.error(XDGError(9999,
                "queryPurchases param: 'skuType' is null oe empty, please check"
        ))
    }

    /**
     * Lists owned in-app purchases as PurchaseDetails; a null purchases list maps to an empty list
     * rather than an error.
     */
    @CheckResult
    override fun queryRestoredPurchases(): Single<List<PurchaseDetails>> {
        return queryPurchases(BillingClient.SkuType.INAPP).map {
            it.purchasesList?.map {
                PurchaseDetails.Builder(it).build()
            } ?: listOf()
        }
    }

    /**
     * Acknowledges by the purchase token and, on success, emits the token of the purchase passed
     * in. A null purchase fails at once without touching the client.
     */
    @SuppressLint("CheckResult")
    @CheckResult
    override fun acknowledgePurchase(xdOrderId: String?, purchase: Purchase?)
            : Single<String> {
        return purchase?.let {
            connect().flatMapSingle {
                Single.create { emitter: SingleEmitter<String> ->
                    val acknowledgeRequest = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()

                    it.acknowledgePurchase(acknowledgeRequest)
                    { billingResult ->
                        when {
                            emitter.isDisposed -> {
                                TDSLogger.w("acknowledgePurchase task has disposed")
                            }
                            isSuccessResult(billingResult) -> {
                                TDSLogger.i("acknowledgePurchase onAcknowledgePurchaseResponse success")
                                emitter.onSuccess(purchase.purchaseToken)
                            }
                            else -> {
                                TDSLogger.e("acknowledgePurchase onAcknowledgePurchaseResponse fail: code=${billingResult.responseCode}, debugMsg=${billingResult.debugMessage}")
                                emitter.onError(exceptionFromResult(billingResult))
                            }
                        }
                    }
                }
            }.firstOrError()
        } ?: Single.error(XDGError(9999,
                "acknowledgePurchase param: 'purchase' is null, please check."))
    }

    /**
     * Consumes by purchase token and emits the token reported by the consume callback. On a non-OK
     * code, the PayFlowException's result code is what the retry logic in
     * listen2AcknowledgeAndConsumePurchase checks.
     */
    @SuppressLint("CheckResult")
    @CheckResult
    override fun consumePurchase(xdOrderId: String?, purchase: Purchase?)
            : Single<String> {
        return purchase?.let {
            connect().flatMapSingle {
                Single.create { emitter: SingleEmitter<String> ->
                    val consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()

                    it.consumeAsync(consumeParams)
                    { billingResult, purchaseToken ->
                        when {
                            emitter.isDisposed -> {
                                TDSLogger.w("consumePurchase task has disposed")
                            }
                            isSuccessResult(billingResult) -> {
                                TDSLogger.i("consumeAsync onConsumeResponse success")
                                if (EnvHelper.isLogDebuggable()) {
                                    TDSLogger.d("consumeAsync onConsumeResponse success token: $purchaseToken")
                                }
                                emitter.onSuccess(purchaseToken)
                            }
                            else -> {
                                TDSLogger.e("consumeAsync onConsumeResponse fail: code=${billingResult.responseCode}, debugMsg=${billingResult.debugMessage}")
                                emitter.onError(exceptionFromResult(billingResult))
                            }
                        }
                    }
                }
            }.firstOrError()
        } ?: Single.error(XDGError(9999,
                "acknowledgePurchase param: 'purchase' is null, please check."))
    }

    /**
     * Returns without waiting: PURCHASED purchases are queued with delay 0 for background
     * acknowledge/consume. Pending or other states, and a null purchase, are only recorded as
     * consume failures.
     */
    override fun acknowledgeOrConsumePurchase(xdOrderId: String?, purchase: Purchase?) {
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("consumePurchaseInBackground: token = ${purchase?.purchaseToken}, purchase state:${purchase?.purchaseState}")
        }
        PaymentLogger.getInstance().startConsumePurchase(purchase?.skus?.get(0) ?: "-1", xdOrderId, purchase?.orderId
                ?: "")
        try {
            // Only the queueing branch runs inside the try; any exception there is logged with
            // empty sku, order and store ids.
            purchase?.apply {
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    TDSLogger.i("consumePurchaseInBackground 111")
                    acknowledgeAndConsumeSubject.onNext(ConsumePurchaseAction(xdOrderId, this, 0))
                } else {
                    PaymentLogger.getInstance().consumePurchaseFailed(purchase.skus?.get(0) ?: "-1",
                            xdOrderId, purchase.orderId, "purchase state is not PURCHASED, value is $purchaseState")
                }
            } ?: run {
                PaymentLogger.getInstance().consumePurchaseFailed("-1", xdOrderId, null,
                        "purchase state is not PURCHASED, value is $purchase")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            PaymentLogger.getInstance().consumePurchaseFailed("", "", "", "consume purchase error due to purchase is null")
        }
    }

    /**
     * @param billingResult 支付过程中产生的结果、错误信息
     * @param purchases   支付后的订单数据（支付成功才会返回），Purchase中包含订单详细信息
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Maps the billing response to PurchaseUpdateResult. On OK, one Success is emitted per
        // purchase, and none if the list is null. USER_CANCELED emits exactly one Canceled. Any
        // other code emits one Failed with the code and debug message; purchases passed with those
        // codes are only logged.
        TDSLogger.i("----- onPurchaseUpdated call ------".trimIndent())
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                //now: Purchases has been finished about user
                //pay done, but your need Ack to pay finish or consume to re-pay
                TDSLogger.i("------ purchase success ------".trimIndent())
                purchases?.forEach {
                    TDSLogger.i("purchase success:[$it]")
                    updateSubject?.onNext(PurchaseUpdateResult.Success(billingResult.responseCode, it))
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                TDSLogger.i("------ purchase user canceled ------".trimIndent())
                purchases?.forEach {
                    TDSLogger.i("purchase user other:[$it]")
                }
                updateSubject?.onNext(PurchaseUpdateResult.Canceled(billingResult.responseCode))
            }
            else -> {
                TDSLogger.i("------ handle any other error codes ------" + billingResult.debugMessage + ", code:" + billingResult.responseCode)
                purchases?.forEach {
                    TDSLogger.i("purchase user other:[$it]")
                }
                updateSubject?.onNext(PurchaseUpdateResult.Failed(billingResult.responseCode, billingResult.debugMessage))
            }
        }
    }

    /**
     * Consumer loop for the acknowledge/consume queue. Each action is handled on
     * singleThreadScheduler, so callbacks and resubmissions stay on that one thread.
     */
    @SuppressLint("CheckResult")
    private fun listen2AcknowledgeAndConsumePurchase() {

        // A null action means the subscriber got an error instead of an item; that case is only
        // logged as a consume failure, using the error message or "unknown error.".
        acknowledgeAndConsumeSubject.observeOn(singleThreadScheduler).subscribe(AbstractSubscriber { consumePurchaseAction: ConsumePurchaseAction?, throwable: XDGError? ->
            if (EnvHelper.isLogDebuggable()) {
                TDSLogger.i("----ack & consume finished---- thread_id:${Thread.currentThread().id}")
            }
            consumePurchaseAction?.let {
                val xdOrderId = it.xdOrderId
                val purchase = it.purchase
                val delay = it.delay

                // If the purchase is already acknowledged, it is only consumed. Otherwise
                // acknowledge must succeed before consume runs, and a failed acknowledge skips the
                // consume. The action's delay postpones the success signal by that many seconds: 0
                // for first attempts, 5 for retries.
                acknowledgeOrConsumeDisposable = when (purchase?.isAcknowledged) {
                    true -> consumePurchase(xdOrderId, purchase)
                    else ->
                        //纯消耗商品，首先进行确认商品，确认完毕后，再进行消耗商品
                        acknowledgePurchase(xdOrderId, purchase).flatMap {
                            consumePurchase(xdOrderId, purchase)
                        }
                }.delay(delay.toLong(), TimeUnit.SECONDS)
                        .observeOn(singleThreadScheduler)
                        .subscribe({

                            // After acknowledge and consume succeed, the incomplete-transaction
                            // record keyed by the first SKU is removed and success is logged.
                            IncompleteTransactionManager.getInstance().removeTransaction(purchase.skus[0])
                            if (EnvHelper.isLogDebuggable()) {
                                TDSLogger.i("----ack & consume success---- thread_id:${Thread.currentThread().id}")
                                TDSLogger.i("is main thread:${Thread.currentThread() == Looper.getMainLooper().thread}")
                            }
                            PaymentLogger.getInstance().consumePurchaseSuccess(purchase.skus[0], xdOrderId, purchase.orderId)
                        }, { error ->
                            TDSLogger.e("----ack & consume fail---- : ${error.message}")
                            // Only billing errors are retried. For example, a consume failing with
                            // SERVICE_UNAVAILABLE is re-queued with delay 5, while ITEM_NOT_OWNED
                            // (8) or code 5 stops the loop. Errors of other types are logged once
                            // and never retried. Every failure is logged, including those that are
                            // re-queued.
                            if (error is PayFlowException) {
                                //IF_ORDER_CONSUME = 5 has consumed code, throw error
                                //BillingResponseCode.ITEM_NOT_OWNED = 8 has acknowledge purchase code, throw error
                                if (error.resultCode != BillingClient.BillingResponseCode.ITEM_NOT_OWNED &&
                                        error.resultCode != 5) {
                                    acknowledgeAndConsumeSubject.onNext(ConsumePurchaseAction(xdOrderId, purchase, 5))
                                }
                            }
                            PaymentLogger.getInstance().consumePurchaseFailed(purchase.skus[0], xdOrderId, purchase.orderId, error.message)
                        })
            }
                    ?: run {
                        TDSLogger.e("----ack & consume finished---- fail:${throwable?.message}")
                        PaymentLogger.getInstance().consumePurchaseFailed("",
                                "", "", throwable?.message ?: "unknown error.")
                    }
        })
    }


    /**
     * Only BillingResponseCode.OK counts as success; every other code, including USER_CANCELED,
     * goes to the error branch of the callers.
     */
    private fun isSuccessResult(result: BillingResult): Boolean {
        return BillingClient.BillingResponseCode.OK == result.responseCode
    }

    /**
     * Keeps the raw response code so the retry check can tell final codes from ones worth
     * repeating.
     */
    private fun exceptionFromResult(result: BillingResult): PayFlowException {
        return PayFlowException(result.responseCode, result.debugMessage)
    }

    /**
     * Implemented inline in connectionFlowable. The disconnect callback is used to cancel the
     * running acknowledge/consume chain, while the setup callback does nothing.
     */
    interface IBillingServiceConnectionStateListener {
        fun onBillingSetupFinished()
        fun onBillingServiceDisconnected()
    }

}
