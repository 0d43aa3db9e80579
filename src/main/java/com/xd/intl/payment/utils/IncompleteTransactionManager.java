/*
 * Keeps a stored set of purchases that were started but not yet delivered, and sends their proof
 * of payment to the server again. init loads the set from shared preferences as JSON and must run
 * before the add and remove methods, which throw IllegalStateException otherwise. Every change
 * rewrites the whole set to storage. checkIncompleteTransaction4Upload fetches all store
 * purchases, matches each completed one to a cached entry by product id and uploads its token. A
 * successful upload consumes the purchase, a failed one goes through dealLegacyOrderPS and is
 * uploaded again after five seconds, and cached entries with no match are reported as mismatches.
 */
package com.xd.intl.payment.utils;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.SP;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.payment.entities.IncompleteTransactionBean;
import com.xd.intl.payment.entities.LegacyOrder;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.SubmitOrderResult;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.models.DealLegacyOrderAction;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

public class IncompleteTransactionManager {
    private static final String CACHE_TRANSACTION_SP_NAME = "incompleteTransactionCacheSP";
    private static final String CACHE_KEY = "key_incomplete_transaction";

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile IncompleteTransactionManager instance;
    /**
     * A CopyOnWriteArraySet, whose iterators walk a snapshot, so removeTransactionByProductId can
     * remove entries while looping over this same set.
     */
    private Set<IncompleteTransactionBean> cacheTransactionSet;
    /**
     * Set only as the last step of init, so if init throws partway the flag stays false and init
     * can run again.
     */
    private boolean isInitialized;
    private SP transactionSP;
    /**
     * Carries uploads that failed so they can be tried again; a PublishSubject delivers only to
     * current subscribers, and the one subscriber is attached in init.
     */
    private final PublishSubject<DealLegacyOrderAction> dealLegacyOrderPS = PublishSubject.create();
    private Gson mGson;

    public static IncompleteTransactionManager getInstance() {
        if (instance == null) {
            synchronized (IncompleteTransactionManager.class) {
                if (instance == null) {
                    instance = new IncompleteTransactionManager();
                }
            }
        }
        return instance;
    }

    private IncompleteTransactionManager() {
    }

    /**
     * A second call only logs a warning. Otherwise it opens the preferences file, loads any stored
     * set and starts the retry subscriber before setting the flag.
     */
    public void init() {
        if (isInitialized) {
            TDSLogger.w("TransactionManager is already initialized, no need to repeat initialization!");
            return;
        }
        transactionSP = SP.getSP(CACHE_TRANSACTION_SP_NAME);
        cacheTransactionSet = new CopyOnWriteArraySet<>();
        // The null default means that on first use there is no stored string, so TextUtils.isEmpty
        // skips parsing and the set starts empty.
        String cacheString = transactionSP.getString(CACHE_KEY, null);
        mGson = new GsonBuilder().create();
        if (!TextUtils.isEmpty(cacheString)) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // IncompleteTransactionBean objects rather than maps; the parsed HashSet is then
            // copied into the concurrent set.
            Set<IncompleteTransactionBean> setT = mGson.fromJson(
                    cacheString, new TypeToken<HashSet<IncompleteTransactionBean>>() {
                    }.getType());
            if (setT != null && !setT.isEmpty()) {
                cacheTransactionSet.addAll(setT);
            }
        }
        TDSLogger.i("ITM: cache size: " + cacheTransactionSet.size());
        this.observeDealLegacyOrder();
        isInitialized = true;
    }

    /**
     * Each failed upload waits 5 seconds on RxJava's default delay scheduler, then runs on the
     * main thread. Because another failure emits again, a purchase that keeps failing is retried
     * about every 5 seconds until an upload succeeds.
     */
    private void observeDealLegacyOrder() {
        dealLegacyOrderPS
                .delay(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<DealLegacyOrderAction>() {
                    @Override
                    public void onNext(DealLegacyOrderAction dealLegacyOrderAction) {
                        LegacyOrder legacyOrder = dealLegacyOrderAction.legacyOrder;
                        // Actions without a legacy order are dropped.
                        if (legacyOrder != null) {
                            uploadPayCertificate(legacyOrder.orderInfo, legacyOrder.purchaseDetails.originPurchase);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        TDSLogger.e("dealLegacyOrderPS onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Serializes the whole set and overwrites the single stored key, so storage always mirrors the
     * in-memory set after each change; the full JSON is logged only when debug logging is on.
     */
    private void updateLocalCache() {
        String fromGson = mGson.toJson(cacheTransactionSet);
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("IncompleteTransactionBean: " + fromGson);
        }
        transactionSP.putString(CACHE_KEY, fromGson);
    }

    private void checkInit() {
        if (!isInitialized) {
            throw new IllegalStateException("manager not initialized!");
        }
    }

    /**
     * Removes every entry with the same product id before adding, so entries added here are unique
     * per product id. A null bean is ignored and nothing is written.
     */
    public void addTransaction(IncompleteTransactionBean transaction) {
        checkInit();
        if (transaction != null) {
            removeTransactionByProductId(transaction.getProductId());
            cacheTransactionSet.add(transaction);
            updateLocalCache();
        }
    }

    /**
     * Removes only an entry equal to the given bean; when none is equal the set is unchanged but
     * is still written back.
     */
    public void removeTransaction(IncompleteTransactionBean transaction) {
        checkInit();
        if (transaction != null) {
            cacheTransactionSet.remove(transaction);
            updateLocalCache();
        }
    }

    /**
     * Unlike the bean overload, this always rewrites storage, even when the product id is null or
     * empty and nothing was removed.
     */
    public void removeTransaction(String productId) {
        checkInit();
        removeTransactionByProductId(productId);
        updateLocalCache();
    }

    /**
     * Removes all entries whose product id matches; a null or empty id removes nothing.
     */
    private void removeTransactionByProductId(String productId) {
        if (!TextUtils.isEmpty(productId)) {
            for (IncompleteTransactionBean transaction : cacheTransactionSet) {
                if (TextUtils.equals(transaction.getProductId(), productId)) {
                    cacheTransactionSet.remove(transaction);
                }
            }
        }
    }

    /**
     * Copies the cache at call time for matching. The store query runs on a new thread and its
     * result is handled on the main thread.
     */
    public void checkIncompleteTransaction4Upload() {
        Set<IncompleteTransactionBean> incompleteTransactionSet = new HashSet<>(cacheTransactionSet.size());
        incompleteTransactionSet.addAll(cacheTransactionSet);
        TDSGlobalPaymentComponent.getInstance().queryAllPurchase()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<PurchaseDetails>>() {
                    @Override
                    public void onNext(List<PurchaseDetails> purchaseDetailList) {
                        TDSLogger.i("ITM: checkIncompleteTransaction4Upload purchaseDetail size: " + purchaseDetailList.size());
                        // Starts from the cache as it is when the result arrives and drops each
                        // matched entry; whatever is left had no completed store purchase and is
                        // reported.
                        Set<IncompleteTransactionBean> surplusTransactionSet = new HashSet<>(cacheTransactionSet);
                        for (PurchaseDetails purchaseDetails : purchaseDetailList) {
                            Purchase purchase = purchaseDetails.originPurchase;
                            TDSLogger.i("ITM: query purchase: " + purchase.toString());
                            // Only purchases in the PURCHASED state with a non-empty order id are
                            // matched; pending ones are skipped.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !TextUtils.isEmpty(purchase.getOrderId())) {
                                for (IncompleteTransactionBean transaction : incompleteTransactionSet) {
                                    TDSLogger.i("ITM: incomplete transaction : " + transaction.toString());
                                    // Matches on the purchase's first SKU only, and the break
                                    // means one purchase uploads for at most one cached entry.
                                    // Example: cache {A, B}, purchases [A purchased, C purchased]
                                    // uploads A, reports B as a mismatch and ignores C.
                                    if (TextUtils.equals(transaction.getProductId(), purchase.getSkus().get(0))) {
                                        surplusTransactionSet.remove(transaction);
                                        // Builds the order from the cached fields, passing fixed
                                        // values 0, 0 and false for the remaining constructor
                                        // arguments.
                                        XDGOrderInfo orderInfo = new XDGOrderInfo(transaction.getXdTradeNo(), transaction.getProductId(), transaction.getGameRoleId(), transaction.getGameServerId(), transaction.getGameExt(), 0, 0, transaction.getGameOrderId(), false);
                                        uploadPayCertificate(orderInfo, purchase);
                                        break;
                                    }
                                }
                            }
                        }
                        // Joins the leftover entries with a trailing comma, e.g. two entries X and
                        // Y give "X,Y,".
                        if (!surplusTransactionSet.isEmpty()) {
                            StringBuilder mismatchItems = new StringBuilder();
                            for (IncompleteTransactionBean transaction : surplusTransactionSet) {
                                mismatchItems.append(transaction.toString());
                                mismatchItems.append(",");
                            }
                            PaymentLogger.getInstance().trackMismatchTransaction(mismatchItems.toString());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        TDSLogger.w("ITM: checkIncompleteTransaction4Upload error: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * A null orderInfo does nothing. Otherwise it sends the game order id, product id, purchase
     * token, server order id, store order id, order type, server, role and ext, with the request
     * on the IO scheduler and the result on the main thread.
     */
    private void uploadPayCertificate(final XDGOrderInfo orderInfo, final Purchase googlePurchase) {
        if (orderInfo != null) {
            TDSGlobalPaymentComponent.getInstance()
                    .uploadPayCertificate(orderInfo.gameOrderId,
                            orderInfo.productId,
                            googlePurchase.getPurchaseToken(),
                            orderInfo.orderId,
                            googlePurchase.getOrderId(),
                            orderInfo.orderType,
                            orderInfo.serverId,
                            orderInfo.roleId,
                            orderInfo.ext)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetRespObserver<SubmitOrderResult>(new OnNetReqResultListener<SubmitOrderResult>() {
                        @Override
                        public void onSuccess(SubmitOrderResult submitOrderResult) {
                            boolean isSuccess = submitOrderResult.isSuccess;
                            // Only a success consumes the purchase. A response with isSuccess
                            // false is logged with code "-1" and queued for retry like a network
                            // failure.
                            if (isSuccess) {
                                TDSLogger.i("ITM: incomplete transaction upload purchase success.");
                                PaymentLogger.getInstance().uploadPurchaseTokenSuccess(orderInfo.productId, orderInfo.orderId, googlePurchase.getOrderId());
                                TDSGlobalPaymentComponent.getInstance().consumeGooglePurchaseInBackground(orderInfo.orderId, googlePurchase);
                            } else {
                                TDSLogger.i("ITM: incomplete transaction upload purchase failed.");
                                PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, googlePurchase.getOrderId(), "-1", "submitOrderResult's isSuccess value is false");
                                dealLegacyOrderPS.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, new PurchaseDetails.Builder(googlePurchase).build())));
                            }
                        }

                        // Transport or server errors log the error's own code and message, then
                        // queue the same order and purchase for another upload after the delay.
                        @Override
                        public void onFailure(int status, XDGError error) {
                            TDSLogger.i("ITM: incomplete transaction upload purchase error: " + error.getMessage());
                            String errorCode = Integer.toString(error.getCode());
                            String errorMessage = error.getMessage();
                            PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, googlePurchase.getOrderId(), errorCode, errorMessage);
                            dealLegacyOrderPS.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, new PurchaseDetails.Builder(googlePurchase).build())));
                        }
                    }));
        }
    }
}
