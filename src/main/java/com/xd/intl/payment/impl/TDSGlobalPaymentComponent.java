/*
 * Runs the purchase lifecycle for Google Play billing and for a domestic web-pay route, chaining a
 * billing wrapper and the server-side PaymentService with RxJava. startPaymentProcess creates a
 * server order and checks for an unclaimed promotion purchase, then either opens the exchange
 * dialog or launches billing. Billing results come back on purchaseUpdatePublishSubject to
 * listenToPurchaseUpdate, which calls submitOrder to upload the token and then acknowledge or
 * consume it. Failed uploads are queued on dealLegacyOrderPublishSubject and resubmitted after a
 * delay. The singleton shares the active callback, activity reference, token records and last SKU
 * price across these steps, and init must run first.
 */
package com.xd.intl.payment.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.tracker.XDGTrackerManager;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.LocalCacheManager;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.RxLoadingTransformer;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.AbstractAlertDialog;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.payment.api.AbsPayTask;
import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.constant.Constants;
import com.xd.intl.payment.entities.CheckPayResult;
import com.xd.intl.payment.entities.IncompleteTransactionBean;
import com.xd.intl.payment.entities.InlineWebPayResultInfo;
import com.xd.intl.payment.entities.LegacyOrder;
import com.xd.intl.payment.entities.PayResult;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.PurchaseUpdateResult;
import com.xd.intl.payment.entities.RefundDetails;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.SkusWrapper;
import com.xd.intl.payment.entities.SubmitOrderResult;
import com.xd.intl.payment.entities.TDSGlobalSkuDetails;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean;
import com.xd.intl.payment.models.DealLegacyOrderAction;
import com.xd.intl.payment.models.PaymentService;
import com.xd.intl.payment.models.TDSInternalOrderUpdateAction;
import com.xd.intl.payment.models.TDSOrderUpdateAction;
import com.xd.intl.payment.models.TDSPurchasePrepareAction;
import com.xd.intl.payment.models.TDSPurchaseUpdateAction;
import com.xd.intl.payment.ui.PromotionExchangeDialog;
import com.xd.intl.payment.utils.AlipayApiHelper;
import com.xd.intl.payment.utils.IncompleteTransactionManager;
import com.xd.intl.payment.wallet.GoogleBillingPayImpl;
import com.xd.intl.payment.wallet.PurchaseResultSubscriber;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Silences the raw-type, unchecked and unused-result lint warnings raised by the anonymous Rx
 * callbacks and observer wrappers used throughout the class.
 */
@SuppressWarnings({"rawtypes", "unchecked", "CheckResult"})
public class TDSGlobalPaymentComponent {

    // Set only by the private init. lostOrderSupply, submitOrder, startPaymentProcess,
    // queryWithProducts, fetchRefundList and queryAllPurchase check it and fail early while it is
    // false. The other public methods run without it.
    private boolean initialized = false;
    // Created in init, and also lazily by getPaymentService. Methods that skip the initialized
    // check, such as createInlinePayOrder or startCNNativePayProcess, therefore still get a
    // service.
    private PaymentService paymentService;
    // Only built through getGoogleBillingPayImpl, which wires it to purchaseUpdatePublishSubject
    // on first use. Read it through that getter rather than directly.
    private GoogleBillingPayImpl googleBillingPay;
    // Supplied by init(PublishSubject) and may stay null. It receives prepare-stage START/END
    // actions and order-status actions so that subscribers outside this class can follow progress.
    // Every emission below is guarded by a null check.
    private PublishSubject<TDSPurchaseUpdateAction> tdsPurchaseUpdatePublishSubject = null;

    // Filled in submitOrder for purchases whose Google order id is empty. Tokens are removed when
    // the upload ends with a null result or a network error. checkPromotion treats a token found
    // here as already reported, so the same purchase is not offered again in the exchange dialog.
    private final Set<String> promotionTokenSet = new HashSet<>();//所有从中间页过来的token
    // Keyed by purchase token. The value is the order's orderId when lostOrderSupply claims the
    // token, or "" when submitOrder does. Nothing in this class removes entries, so a token stays
    // claimed for the life of the singleton. A second non-supply submitOrder with that token gets
    // code -3, and lostOrderSupply skips it. The concurrent map covers writes from the
    // billing-query thread in lostOrderSupply alongside main-thread reads.
    private final Map<String, String> processingPurchaseMap = new ConcurrentHashMap<>();//订单中的所有的订单的purchase token，不论成功与否
    // Message of the XDGError thrown when lostOrderSupply finds nothing to resupply. Its onError
    // compares against this text to answer code 2 instead of -1.
    private static final String NO_PURCHASE = "no purchase";

    /**
     * 支付Activity引用
     */
    private WeakReference<Activity> currentPayActivityReference;


    /**
     * 支付回包callback实体
     */
    private XDGPaymentCallback<Object> paymentCallback;

    // Price of the SKU last queried in submitOrder, in major currency units rounded to two
    // decimals. When a SKU lookup returns no details, the value left by the previous submit (or 0)
    // goes into the purchase event.
    private double skuDetailsPrice = 0;
    // Currency paired with skuDetailsPrice. It keeps the previous value, or "USD" before any
    // lookup, when SKU details are missing.
    private String skuDetailsCurrency = "USD";

    // GoogleBillingPayImpl pushes billing-flow results here once getGoogleBillingPayImpl has wired
    // it. listenToPurchaseUpdate subscribes to it once, during init.
    private final PublishSubject<PurchaseUpdateResult> purchaseUpdatePublishSubject = PublishSubject.create();
    // Carries uploads that failed, from submitOrder and submitOrderInternal. listenToLegacyOrder
    // delays each one and resubmits it.
    private final PublishSubject<DealLegacyOrderAction> dealLegacyOrderPublishSubject = PublishSubject.create();

    // Uses the holder idiom. The JVM creates INSTANCE when Holder is first initialized, which
    // happens on the first call here, and class initialization is thread-safe.
    public static TDSGlobalPaymentComponent getInstance() {
        return Holder.INSTANCE;
    }

    // The guard keeps the listeners from being subscribed twice. Two subscriptions would each call
    // submitOrder for one purchase update and each resubmit one legacy order.
    private void init() {
        // 防止重复初始化
        if (initialized) {
            return;
        }
        initialized = true;
        paymentService = new PaymentService();
        // Listeners are attached here. A PublishSubject does not replay, so items emitted on
        // either subject before this point are not seen.
        listenToPurchaseUpdate();
        listenToLegacyOrder();
    }

    // Stores the external progress subject before init, so it is in place when the listeners
    // start. A later call replaces the subject, but init returns early and does not redo the
    // setup.
    public void init(PublishSubject<TDSPurchaseUpdateAction> tdsPurchaseUpdatePublishSubject) {
        this.tdsPurchaseUpdatePublishSubject = tdsPurchaseUpdatePublishSubject;
        init();
    }

    /*
     * 失败订单的重新提交入口
     */
    private void submitOrderInternal(LegacyOrder legacyOrder) {
        // Resubmits a legacy order without a caller callback. Unlike submitOrder, it skips the SKU
        // price query and the processing-token check, and on success announces the order through
        // TDSInternalOrderUpdateAction. Any failure puts a fresh LegacyOrder back on the queue, so
        // the retries repeat five seconds after each failure until the server reports success.
        final PurchaseDetails purchaseDetails = legacyOrder.purchaseDetails;
        final XDGOrderInfo orderInfo = legacyOrder.orderInfo;
        TDSLogger.i("-------begin submitOrderInternal---------");
        // A null order id is sent as "". The purchase's Google order id goes as googleOrderId; for
        // promotion purchases it is empty (see checkPromotion).
        uploadPayCertificate(orderInfo.gameOrderId, orderInfo.productId, purchaseDetails.purchaseToken,
                orderInfo.orderId == null ? "" : orderInfo.orderId, purchaseDetails.orderId, orderInfo.orderType, orderInfo.serverId,
                orderInfo.roleId, orderInfo.ext)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<SubmitOrderResult>(new OnNetReqResultListener<SubmitOrderResult>() {

                                                                      @Override
                                                                      public void onSuccess(SubmitOrderResult result) {
                                                                          if (null != result) {
                                                                              if (result.isSuccess) {
                                                                                  PaymentLogger.getInstance().uploadPurchaseTokenSuccess(orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId);
                                                                                  if (null != tdsPurchaseUpdatePublishSubject) {
                                                                                      tdsPurchaseUpdatePublishSubject.onNext(new TDSInternalOrderUpdateAction(currentPayActivityReference, legacyOrder.orderInfo));
                                                                                  }
                                                                                  // The purchase is acknowledged or consumed only
                                                                                  // after the server accepted the token. Until then it
                                                                                  // stays in the Play purchase list and can be found
                                                                                  // again by lostOrderSupply or checkPromotion.
                                                                                  getGoogleBillingPayImpl().acknowledgeOrConsumePurchase(orderInfo.orderId, purchaseDetails.originPurchase);
                                                                              } else {
                                                                                  PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId, "-1", "submitOrderResult isSuccess false");
                                                                                  // A response without success is treated like a
                                                                                  // failed request: it is logged with code "-1" and
                                                                                  // queued again.
                                                                                  dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, purchaseDetails)));
                                                                              }
                                                                          } else {
                                                                              PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId, "-1", "submitOrderResult is null");
                                                                              dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, purchaseDetails)));
                                                                          }
                                                                      }

                                                                      @Override
                                                                      public void onFailure(int code, XDGError e) {
                                                                          // The detailed debug message, not the plain message,
                                                                          // goes to the failure log here.
                                                                          String errorCode = String.valueOf(e.getCode());
                                                                          String errorMsg = e.getDetailDebugMsg();
                                                                          PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId, errorCode, errorMsg);
                                                                          dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, purchaseDetails)));
                                                                      }

                                                                  }
                ));
    }

    /**
     * 补单：查找当前商品未处理的已购买Purchase并提交
     */
    public void lostOrderSupply(XDGPaymentCallback<Object> paymentCallback) {
        // Answers code -1 at once when init has not run, and also clears the stored callback.
        if (!initialized) {
            TDSLogger.i("------paycomponent not inited------");
            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "支付模块未初始化"), null);
            this.paymentCallback = null;
            return;
        }
        // START is emitted before the billing query. END follows on both the found and the
        // not-found paths.
        if (null != tdsPurchaseUpdatePublishSubject) {
            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(currentPayActivityReference, Constants.PurchasePrepareStage.START));
        }
        // The game order in the callback supplies the productId used to choose which owned
        // purchase to resupply.
        XDGOrderInfo orderInfo = paymentCallback.originOrderInfo;
        getGoogleBillingPayImpl().queryPurchases(BillingClient.SkuType.INAPP).map(new Function<Purchase.PurchasesResult, PurchaseDetails>() {

            @Override
            public PurchaseDetails apply(Purchase.PurchasesResult result) throws Exception {
                PurchaseDetails purchaseDetails = null;
                if (result != null) {
                    List<Purchase> list = result.getPurchasesList();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            Purchase purchase = list.get(i);
                            if (purchase != null) {
                                TDSLogger.i("checkPromotion productId:" + orderInfo.productId + ",state:" + purchase.getPurchaseState() + ",orderId:" + purchase.getOrderId() + ", purchaseToken:" + purchase.getPurchaseToken());
                                // A purchase qualifies when its first SKU matches the product, it
                                // is in PURCHASED state and its token is not yet in
                                // processingPurchaseMap. The token is claimed right away, with the
                                // order id as value, so a normal submitOrder arriving for it
                                // meanwhile is refused.
                                if (purchase.getSkus().get(0).equals(orderInfo.productId)
                                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                        && !processingPurchaseMap.containsKey(purchase.getPurchaseToken())) {
                                    processingPurchaseMap.put(purchase.getPurchaseToken(), String.valueOf(orderInfo.orderId));
                                    purchaseDetails = new PurchaseDetails.Builder(purchase).build();
                                }
                            }
                        }
                    }
                }
                // No qualifying purchase ends the chain with the NO_PURCHASE error. onError
                // reports it to the caller as code 2.
                if (null == purchaseDetails) {
                    if (null != tdsPurchaseUpdatePublishSubject) {
                        tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(currentPayActivityReference, Constants.PurchasePrepareStage.END));
                    }
                    throw new XDGError(1028, NO_PURCHASE);
                } else {
                    return purchaseDetails;
                }
            }

        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<PurchaseDetails>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(PurchaseDetails purchaseDetails) {
                if (null != tdsPurchaseUpdatePublishSubject) {
                    tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(currentPayActivityReference, Constants.PurchasePrepareStage.END));
                }
                // Passes isSupplyOrder as true because the token was already claimed above. The
                // duplicate check in submitOrder would otherwise reject it with -3.
                submitOrder(purchaseDetails, paymentCallback, true);
            }

            @Override
            public void onError(Throwable e) {
                // Two outcomes are possible. With no matching unclaimed purchase, the caller gets
                // code 2 ("receipt already used"). Any other error, such as a billing query
                // failure, gives -1 with the error message.
                if ((e instanceof XDGError) && NO_PURCHASE.equals(e.getMessage())) {
                    paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(2, "票据已经使用"), null);
                } else {
                    paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "提交订单失败: " + e.getMessage()), null);
                }
                TDSGlobalPaymentComponent.this.paymentCallback = null;
                if (null != tdsPurchaseUpdatePublishSubject) {
                    tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(currentPayActivityReference, Constants.PurchasePrepareStage.END));
                }
            }
        });
    }


    /**
     * 提交订单凭证
     */
    public void submitOrder(PurchaseDetails purchaseDetails, XDGPaymentCallback<Object> paymentCallback, boolean isSupplyOrder) {
        // Uploads the purchase token for the order held in paymentCallback.originOrderInfo. Only
        // after the server accepts it is the purchase acknowledged or consumed.
        TDSLogger.i("------start submitOrder------ isSupplyOrder:" + isSupplyOrder);
        if (!initialized) {
            TDSLogger.i("------pay component not inited------");
            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "支付模块未初始化"), null);
            return;
        }
        TDSLogger.i("------pay component inited------");
        final XDGOrderInfo orderInfo = paymentCallback.originOrderInfo;
        TDSLogger.i("------ tdsPurchaseUpdatePublishSubject pre ------");
        // An empty Google order id marks a promotion purchase. Its token is remembered so
        // checkPromotion does not offer it again while this upload runs.
        if (TextUtils.isEmpty(purchaseDetails.orderId)) {
            promotionTokenSet.add(purchaseDetails.purchaseToken);
        }
        // Normal flows refuse a token that is already claimed: they close the prepare stage and
        // answer code -3. Supply calls pass because lostOrderSupply claimed the token itself.
        if (!isSupplyOrder && processingPurchaseMap.containsKey(purchaseDetails.purchaseToken)) {
            if (null != tdsPurchaseUpdatePublishSubject) {
                tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(currentPayActivityReference, Constants.PurchasePrepareStage.END));
            }
            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-3, "订单处理中"), null);
            return;
        }
        // For a supply order this overwrites the order id value stored by lostOrderSupply with "".
        // Either way the token now counts as processing.
        processingPurchaseMap.put(purchaseDetails.purchaseToken, "");
        if (null != tdsPurchaseUpdatePublishSubject) {
            tdsPurchaseUpdatePublishSubject.onNext(new TDSOrderUpdateAction(currentPayActivityReference, purchaseDetails, Constants.OrderStatus.PROCESSING));
        }
        TDSLogger.i("------start submitOrder internal ------");
        // Stored as the active callback for listenToPurchaseUpdate and the dialog. Each outcome of
        // the upload below clears it again.
        this.paymentCallback = paymentCallback;
        // SKU details are fetched only to capture price and currency for the purchase event. The
        // certificate upload happens whether or not details came back.
        getGoogleBillingPayImpl().queryWithProduct(purchaseDetails.productId).flatMapObservable(new Function<SkuDetails, ObservableSource<SubmitOrderResult>>() {
            @Override
            public ObservableSource<SubmitOrderResult> apply(SkuDetails skuDetails) throws Exception {
                if (null != skuDetails) {
                    // Converts micros to units. For example, 1990000 micros ÷ 1,000,000 at scale
                    // 2, half-up, gives 1.99, and 1234567 gives 1.23.
                    skuDetailsPrice = new BigDecimal(skuDetails.getPriceAmountMicros())
                            .divide(BigDecimal.valueOf(1000000), 2, RoundingMode.HALF_UP)
                            .doubleValue();

                    skuDetailsCurrency = skuDetails.getPriceCurrencyCode();
                }
                return uploadPayCertificate(orderInfo.gameOrderId,
                        orderInfo.productId, purchaseDetails.purchaseToken,
                        orderInfo.orderId,
                        purchaseDetails.orderId,
                        orderInfo.orderType,
                        orderInfo.serverId,
                        orderInfo.roleId,
                        orderInfo.ext);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<SubmitOrderResult>(new OnNetReqResultListener<SubmitOrderResult>() {

                                                                      @Override
                                                                      public void onSuccess(SubmitOrderResult result) {
                                                                          if (null != result) {
                                                                              if (result.isSuccess) {
                                                                                  PaymentLogger.getInstance().uploadPurchaseTokenSuccess(orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId);
                                                                                  // Code 0 carries the event parameters that
                                                                                  // showPurchaseResult uses for tracking, with the
                                                                                  // quantity fixed at "1".
                                                                                  paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(0, "上传凭证成功"), new XDGPurchaseEventParametersBean(orderInfo.gameOrderId, orderInfo.productId, skuDetailsPrice, skuDetailsCurrency, "1"));
                                                                                  getGoogleBillingPayImpl().acknowledgeOrConsumePurchase(orderInfo.orderId, purchaseDetails.originPurchase);
                                                                              } else {
                                                                                  PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId, "-1", "submitOrderResult's isSuccess value is false");
                                                                                  // The caller gets -3, which showPurchaseResult shows
                                                                                  // as a safe-to-retry network error, while the order
                                                                                  // is queued for background resubmission.
                                                                                  paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-3, "上传凭证失败"), null);
                                                                                  dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, purchaseDetails)));
                                                                              }
                                                                          } else {
                                                                              PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId, "-1", "submitOrderResult is null");
                                                                              paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-3, "上传凭证失败"), null);
                                                                              dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, purchaseDetails)));
                                                                              promotionTokenSet.remove(purchaseDetails.purchaseToken);
                                                                          }
                                                                          TDSGlobalPaymentComponent.this.paymentCallback = null;
                                                                      }

                                                                      @Override
                                                                      public void onFailure(int code, XDGError e) {
                                                                          String errorCode = String.valueOf(e.getCode());
                                                                          String errorMsg = e.getMessage();

                                                                          PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId, errorCode, errorMsg);
                                                                          paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-3, "上传凭证失败"), null);
                                                                          dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, purchaseDetails)));
                                                                          TDSGlobalPaymentComponent.this.paymentCallback = null;
                                                                          promotionTokenSet.remove(purchaseDetails.purchaseToken);
                                                                      }

                                                                  }
                ));
    }

    /*
     * 返回purchaseDetails为empty则不是promotion单。否则为promotion单
     */
    public Single<PurchaseDetails> checkPromotion(final String productId) {
        // Scans owned in-app purchases for one of this product in PURCHASED state with an empty
        // Google order id. The first such purchase decides the result: its details when its token
        // is not in promotionTokenSet, otherwise PurchaseDetails.empty(). With no match the result
        // is also empty, so callers test originPurchase to tell the cases apart.
        return getGoogleBillingPayImpl().queryPurchases(BillingClient.SkuType.INAPP)
                .map(new Function<Purchase.PurchasesResult, PurchaseDetails>() {
                    @Override
                    public PurchaseDetails apply(Purchase.PurchasesResult result) throws Exception {
                        if (null != result) {
                            List<Purchase> list = result.getPurchasesList();
                            if (null != list) {
                                for (int i = 0; i < list.size(); i++) {
                                    Purchase purchase = list.get(i);
                                    TDSLogger.i("checkPromotion productId:" + productId + ",state:" + purchase.getPurchaseState() + ",orderId:" + purchase.getOrderId());
                                    if (purchase.getSkus().get(0).equals(productId)
                                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                            && purchase.getOrderId().equals("")) {
                                        if (!promotionTokenSet.contains(purchase.getPurchaseToken())) {
                                            // 补单
                                            return new PurchaseDetails.Builder(purchase).build();
                                        } else {
                                            // 中间页上报了
                                            return PurchaseDetails.empty();
                                        }
                                    }
                                }
                            }
                        }
                        return PurchaseDetails.empty();
                    }
                });
    }

    /**
     * 启动支付流程
     *
     * @param activity        当前activity
     * @param productId       要购买的商品Id
     * @param paymentCallback 支付回调
     */
    public void startPaymentProcess(final Activity activity, final String productId, final XDGPaymentCallback<Object> paymentCallback) {
        // Logs the failure and answers -1 when init has not run; no activity or callback is stored
        // in that case.
        if (!initialized) {
            PaymentLogger.getInstance().paymentFailed("-1", "payment module not initialized yet");
            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "支付模块未初始化"), null);
            return;
        }
        // Clears the previous activity reference and replaces it, so progress actions emitted
        // later refer to this activity.
        if (null != this.currentPayActivityReference) {
            this.currentPayActivityReference.clear();
        }
        this.currentPayActivityReference = new WeakReference<>(activity);
        // 1. query sku details and create internal order
        // 2. check promotion
        // 3. show middle page / start normal payment flow
        this.paymentCallback = paymentCallback;
        // Wraps the game order. The bean gets the server trade number once the order is created,
        // and is registered as incomplete only if normal billing starts.
        final XDGOrderInfo orderInfo = paymentCallback.originOrderInfo;
        final IncompleteTransactionBean incompleteTransactionBean = new IncompleteTransactionBean(orderInfo);
        getGoogleBillingPayImpl().queryWithProduct(productId).flatMapObservable(new Function<SkuDetails, ObservableSource<CheckPayResult>>() {
            @Override
            public ObservableSource<CheckPayResult> apply(SkuDetails skuDetails) throws Exception {
                // When the SKU lookup returned null, the currency falls back to "USD" and both
                // price strings to "0". Otherwise price is Play's formatted price and the last
                // argument the raw micros, e.g. "1990000".
                return createInternalOrder(orderInfo.roleId, orderInfo.serverId, Constants.PayChannelType.CHANNEL_TYPE_GOOGLE_PAY,
                        (skuDetails == null) ? "USD" : skuDetails.getPriceCurrencyCode(), orderInfo.orderType, orderInfo.gameOrderId,
                        0, orderInfo.productId, orderInfo.ext, GlobalUserStore.INSTANCE.getCurrentXDUser().getId(),
                        orderInfo.orderId, PaymentLogger.getInstance().getEvent_session_id(),
                        skuDetails == null ? "0" : skuDetails.getPrice(),
                        skuDetails == null ? "0" : String.valueOf(skuDetails.getPriceAmountMicros()));
            }
        }).flatMapSingle(new Function<CheckPayResult, SingleSource<PurchaseDetails>>() {
            @Override
            public SingleSource<PurchaseDetails> apply(CheckPayResult checkPayResult) throws Exception {
                if (checkPayResult != null) {
                    // The server trade number becomes the order's orderId. submitOrder later
                    // uploads it as xdOrderId, and lostOrderSupply records it in
                    // processingPurchaseMap.
                    incompleteTransactionBean.setXdTradeNo(checkPayResult.tradeNo);
                    if (paymentCallback.originOrderInfo != null) {
                        paymentCallback.originOrderInfo.orderId = checkPayResult.tradeNo;
                    }
                    PaymentLogger.getInstance().setPaymentProcessTradeNo(checkPayResult.tradeNo);
                    PaymentLogger.getInstance().orderCreateSuccess();
                    // Checks for an owned, unreported promotion purchase before starting a new
                    // purchase.
                    return checkPromotion(productId);
                } else {
                    PaymentLogger.getInstance().orderCreateFailed("-1", "error create internal order, checkPayResult is null");
                    return null;
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<PurchaseDetails>() {
                               @Override
                               protected void onStart() {
                                   TDSLogger.i("startPaymentProcess ---> onStart");
                                   super.onStart();
                                   if (null != tdsPurchaseUpdatePublishSubject) {
                                       tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(new WeakReference<>(activity), Constants.PurchasePrepareStage.START));
                                   }
                               }

                               @Override
                               public void onNext(PurchaseDetails purchaseDetails) {
                                   TDSLogger.i("startPaymentProcess ---> onNext" + purchaseDetails);
                                   // With no promotion purchase, the transaction is recorded as
                                   // incomplete and attached to the callback so that cancellation
                                   // or failure can remove it, and then billing is launched.
                                   // Otherwise the exchange dialog is shown.
                                   if (purchaseDetails == null || purchaseDetails.originPurchase == null) {
                                       IncompleteTransactionManager.getInstance().addTransaction(incompleteTransactionBean);
                                       paymentCallback.currentIncompleteTransactionBean = incompleteTransactionBean;
                                       startGooglePay(activity, productId);
                                   } else {
                                       // 呼起中间页
                                       showPromotionExchangeDialog(activity, purchaseDetails);
                                   }
                               }

                               @Override
                               public void onError(Throwable e) {
                                   TDSLogger.e("startPaymentProcess ---> onError: " + e);
                                   // Connection and DNS failures map to -2 (network error) and
                                   // anything else to -1. The active callback is cleared and the
                                   // prepare stage closed.
                                   if ((e instanceof ConnectException || e instanceof UnknownHostException)) {
                                       paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-2, "启动购买失败:" + e.getMessage()), null);
                                   } else {
                                       paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "启动购买失败:" + e.getMessage()), null);
                                   }
                                   TDSGlobalPaymentComponent.this.paymentCallback = null;

                                   if (null != tdsPurchaseUpdatePublishSubject) {
                                       tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(new WeakReference<>(activity), Constants.PurchasePrepareStage.END));
                                   }
                               }

                               @Override
                               public void onComplete() {
                                   TDSLogger.i("startPaymentProcess ---> onComplete");
                               }
                           }
                );
    }

    // Logs the create-order step and delegates to PaymentService. On error it records the failure,
    // using the XDGError code and detail message or else -1, and then re-emits the same error.
    // Callers still see the error; nothing is recovered here.
    public Observable<CheckPayResult> createInternalOrder(String roleId, String serverId, int payChannelType,
                                                          String currency, int orderType, String gameOrderId,
                                                          int extraType, String productId, String ext, String userId, String orderId,
                                                          String session, String price, String price_amount_micros
    ) {
        PaymentLogger.getInstance().createOrder();
        return getPaymentService().createInternalOrder(roleId, serverId, payChannelType,
                currency, orderType,
                gameOrderId, extraType,
                productId, ext, userId, orderId, session, price, price_amount_micros)
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends CheckPayResult>>() {
                    @Override
                    public ObservableSource<? extends CheckPayResult> apply(Throwable throwable) throws Exception {
                        TDSLogger.e("createInternalOrder error: " + throwable.getMessage());
                        if (throwable instanceof XDGError) {
                            XDGError error = ((XDGError) throwable);
                            PaymentLogger.getInstance().orderCreateFailed(Integer.toString(error.getCode()), error.getDetailDebugMsg());
                        } else {
                            PaymentLogger.getInstance().orderCreateFailed("-1", throwable.getMessage());
                        }
                        return Observable.error(throwable);
                    }
                });
    }


    /**
     * 显示支付结果
     */
    public void showPurchaseResult(Activity activity, XDGPaymentResult result, Object extra) {
        // Shows nothing for an activity that ActivityUtils reports as no longer alive.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // Success shows a toast. When extra is the event bean, the purchase is also tracked, with
        // revenue passed as text, e.g. 1.99 becomes "1.99".
        if (result.code == 0) {
            TDSToastManager.instance().showShortMessage(activity, Res.getStringValue(activity, "tds_pay_success"));
            if (extra instanceof XDGPurchaseEventParametersBean) {
                XDGPurchaseEventParametersBean parameters = (XDGPurchaseEventParametersBean) extra;
                XDGTrackerManager.getInstance().trackPurchaseEvent(parameters.getOrderID(),
                        parameters.getProductID(),
                        String.valueOf(parameters.getRevenue()),
                        parameters.getCurrency(),
                        parameters.getQuantity()
                );
            }
        } else {
            // The debug message is kept as the toast text for codes the switch does not list, and
            // it is logged for every failure.
            Throwable e = new Throwable(result.debugMessage);
            int code = result.code;
            String displayMsg = e.getMessage();
            // Known result codes map to localized strings: 1 cancel, -1 fail, -2 network failure,
            // 2 processing, -3 safe retry, -4 fatal error. For example, the -3 from a failed
            // upload shows the safe-retry text.
            switch (code) {
                case 1:
                    displayMsg = Res.getStringValue(activity, "tds_pay_cancel");
                    break;
                case -1:
                    displayMsg = Res.getStringValue(activity, "tds_pay_fail");
                    break;
                case -2:
                    displayMsg = Res.getStringValue(activity, "tds_pay_net_fail");
                    break;
                case 2:
                    displayMsg = Res.getStringValue(activity, "tds_purchase_processing");
                    break;
                case -3:
                    displayMsg = Res.getStringValue(activity, "tds_network_error_safe_retry");
                    break;
                case -4:
                    displayMsg = Res.getStringValue(activity, "tds_payment_fatal_error");
                    break;
                default:
                    break;
            }
            TDSToastManager.instance().showShortMessage(activity, displayMsg);

            PaymentLogger.getInstance().paymentFailed(Integer.toString(code), e.getMessage());
        }
    }

    // Builds the service lazily for callers that can run before init.
    private PaymentService getPaymentService() {
        if (null == paymentService) {
            paymentService = new PaymentService();
        }
        return paymentService;
    }

    // The first call builds the billing wrapper and hands it purchaseUpdatePublishSubject. That is
    // how billing results reach listenToPurchaseUpdate.
    private GoogleBillingPayImpl getGoogleBillingPayImpl() {
        if (null == googleBillingPay) {
            googleBillingPay = new GoogleBillingPayImpl();
            googleBillingPay.init(purchaseUpdatePublishSubject);
        }
        return googleBillingPay;
    }

    // Loaded on the first getInstance call, which gives lazy, thread-safe creation of the
    // singleton.
    private static class Holder {
        private static final TDSGlobalPaymentComponent INSTANCE = new TDSGlobalPaymentComponent();
    }

    // Offers to redeem an owned promotion purchase. Confirming marks the order as a promotion and
    // submits the purchase as a non-supply order. Cancelling reports code 1, and closing reports
    // nothing. The method reads the paymentCallback field, so it relies on startPaymentProcess
    // having stored it.
    private void showPromotionExchangeDialog(final Activity activity, final PurchaseDetails purchaseDetails) {
        try {
            PromotionExchangeDialog dialog = PromotionExchangeDialog.newInstance(Res.getStringValue(activity, "tds_promotion_exchange_title"),
                    Res.getStringValue(activity, "tds_promotion_exchange_desc"),
                    Res.getStringValue(activity, "tds_cancel_claim"),
                    Res.getStringValue(activity, "tds_button_confirm"), new AbstractAlertDialog.AlertClickCallback() {
                        @Override
                        public void onLeftClick() {
                            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(1, "用户取消"), null);
                        }

                        @Override
                        public void onRightClick() {
                            XDGOrderInfo orderInfo = paymentCallback.originOrderInfo;
                            if (orderInfo != null) {
                                orderInfo.promotion = true;
                            }
                            TDSGlobalPaymentComponent.getInstance().submitOrder(purchaseDetails, paymentCallback, false);
                        }

                        @Override
                        public void onCloseClick() {

                        }
                    });
            dialog.show(activity.getFragmentManager(), PromotionExchangeDialog.TAG);
        } catch (Exception e) {
            TDSToastManager.instance().dismiss();
            TDSLogger.e(e.getMessage());
            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "启动购买失败:" + e.getMessage()), null);
            paymentCallback = null;
        }
    }

    // Launches the Play purchase screen. This Single reports only whether the launch worked; the
    // purchase itself arrives later on purchaseUpdatePublishSubject.
    private void startGooglePay(Activity activity, String productId) {
        getGoogleBillingPayImpl().startPayWithProduct(activity, productId, "")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<PayResult>() {
                               @Override
                               public void onSuccess(PayResult payResult) {
                                   TDSLogger.i("pay with product start");
                                   if (payResult.billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                       TDSLogger.i("pay with product error");
                                       // Maps launch failures to result codes: SERVICE_UNAVAILABLE
                                       // becomes -2, ITEM_ALREADY_OWNED becomes 2, and other codes
                                       // -1. Each reports an unknown-error message and clears the
                                       // active callback.
                                       int errorCode = -1;
                                       if (payResult.billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                                           TDSLogger.i("pay with product SERVICE_UNAVAILABLE");
                                           errorCode = -2;
                                       } else if (payResult.billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                           errorCode = 2;
                                       }
                                       paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(errorCode, "启动购买失败:" + "未知错误"), null);
                                       TDSGlobalPaymentComponent.this.paymentCallback = null;
                                   } else {
                                       // A successful launch is only logged here; the result is
                                       // left to listenToPurchaseUpdate.
                                       PaymentLogger.getInstance().callPaymentPage();
                                   }
                               }

                               @Override
                               public void onError(Throwable e) {
                                   if ((e instanceof ConnectException || e instanceof UnknownHostException)) {
                                       paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-2, "启动购买失败:" + e.getMessage()), null);
                                   } else {
                                       paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "启动购买失败:" + e.getMessage()), null);
                                   }
                                   TDSGlobalPaymentComponent.this.paymentCallback = null;
                               }
                           }
                );
    }

    // Logs the upload, then passes the arguments to PaymentService with fixed values 2 and 0 in
    // the first and third positions. signReceipt is the purchase token, xdOrderId the server trade
    // number and googleOrderId Play's order id.
    public Observable<SubmitOrderResult> uploadPayCertificate(String gameOrderId, String productId, String signReceipt, String xdOrderId,
                                                              String googleOrderId, int orderType, String serverId, String roleId, String ext) {
        PaymentLogger.getInstance().uploadPurchaseToken(productId, xdOrderId, googleOrderId);
        return getPaymentService().uploadPayCertificate(2, gameOrderId, 0,
                productId, signReceipt, xdOrderId, googleOrderId, orderType, serverId,
                roleId, ext);
    }

    // Converts Play SKU details into TDSGlobalSkuDetails in the order returned. A null wrapper or
    // list is filtered out, which leaves the chain empty, so toList emits an empty list rather
    // than an error.
    public Single<List<TDSGlobalSkuDetails>> queryWithProducts(List<String> productIds) {
        if (!initialized) {
            return Single.error(new RuntimeException("支付模块未初始化"));
        }
        return getGoogleBillingPayImpl().queryWithProducts(productIds)
                .filter(new Predicate<SkusWrapper>() {
                    @Override
                    public boolean test(SkusWrapper skusWrapper) throws Exception {
                        return skusWrapper != null && skusWrapper.skuDetailsList != null;
                    }
                }).map(new Function<SkusWrapper, List<SkuDetails>>() {
                    @Override
                    public List<SkuDetails> apply(SkusWrapper skusWrapper) throws Exception {
                        return skusWrapper.skuDetailsList;
                    }
                }).flatMapObservable(new Function<List<SkuDetails>, ObservableSource<SkuDetails>>() {
                    @Override
                    public ObservableSource<SkuDetails> apply(List<SkuDetails> skuDetails) throws Exception {
                        return Observable.fromIterable(skuDetails);
                    }
                }).map(new Function<SkuDetails, TDSGlobalSkuDetails>() {
                    @Override
                    public TDSGlobalSkuDetails apply(SkuDetails skuDetails) throws Exception {
                        return new TDSGlobalSkuDetails.Builder(skuDetails).build();
                    }
                }).toList();
    }


    public Observable<RefundDetailsWrapper> fetchRefundList() {
        if (!initialized) {
            return Observable.error(new RuntimeException("支付模块未初始化"));
        }
        return getPaymentService().fetchRefundList().flatMap(new Function<RefundDetailsWrapper, ObservableSource<? extends RefundDetailsWrapper>>() {
            @Override
            public ObservableSource<? extends RefundDetailsWrapper> apply(RefundDetailsWrapper rdw) throws Exception {
                // Only refund entries whose platform equals 2 have their product ids looked up in
                // Play.
                final List<RefundDetails> list0 = rdw.refundDetailsList;
                List<String> skuList = new ArrayList<>();
                for (int i = 0; i < list0.size(); i++) {
                    if (list0.get(i).platform == 2) {
                        skuList.add(list0.get(i).productId);
                    }
                }
                return getGoogleBillingPayImpl().queryWithProducts(skuList)
                        .flatMapObservable(new Function<SkusWrapper, ObservableSource<? extends RefundDetailsWrapper>>() {
                            @Override
                            public ObservableSource<? extends RefundDetailsWrapper> apply(SkusWrapper skusWrapper) throws Exception {
                                // Maps each SKU id to Play's formatted price.
                                Map<String, String> map = new HashMap<>();
                                if (skusWrapper.skuDetailsList != null) {
                                    for (SkuDetails details : skusWrapper.skuDetailsList) {
                                        map.put(details.getSku(), details.getPrice());
                                    }
                                }
                                return Observable.just(new RefundDetailsWrapper(list0, map));
                            }
                        })
                        .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends RefundDetailsWrapper>>() {
                            @Override
                            public ObservableSource<? extends RefundDetailsWrapper> apply(Throwable throwable) throws Exception {
                                return Observable.just(new RefundDetailsWrapper(list0, new HashMap<>()));
                            }
                        });
            }
        }).map(new Function<RefundDetailsWrapper, RefundDetailsWrapper>() {
            @Override
            public RefundDetailsWrapper apply(RefundDetailsWrapper wrapper) throws Exception {
                List<RefundDetails> refundDetailsList = wrapper.refundDetailsList;
                Map<String, String> map = wrapper.skuPriceMap;
                // Entries with a Play price show that price; others fall back to currency, "$" and
                // the refund amount. For example, currency "USD" with refundAmount 4.99 gives
                // "USD$4.99". The list entries are changed in place.
                for (int i = 0; i < refundDetailsList.size(); i++) {
                    RefundDetails details = refundDetailsList.get(i);
                    if (map.containsKey(details.productId)) {
                        details.price = map.get(details.productId);
                    } else {
                        details.price = details.currency + "$" + details.refundAmount;
                    }
                }
                return new RefundDetailsWrapper(refundDetailsList, map);
            }
        });
    }

    public Observable<List<PurchaseDetails>> queryAllPurchase() {
        return queryAllPurchase(BillingClient.SkuType.INAPP);
    }

    // skuType must be non-null because equals is called on it. Any value other than INAPP is
    // treated as SUBS.
    public Observable<List<PurchaseDetails>> queryAllPurchase(final String skuType) {
        if (!initialized) {
            return Observable.error(new RuntimeException("支付模块未初始化"));
        }
        final String realSkuType = skuType.equals(BillingClient.SkuType.INAPP) ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
        return getGoogleBillingPayImpl().queryPurchases(realSkuType)
                .flatMapObservable(new Function<Purchase.PurchasesResult, ObservableSource<? extends List<PurchaseDetails>>>() {
                    @Override
                    public ObservableSource<? extends List<PurchaseDetails>> apply(Purchase.PurchasesResult result) {
                        // A non-OK billing response is thrown as a RuntimeException carrying
                        // Play's debug message and reaches subscribers as onError.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            throw new RuntimeException(result.getBillingResult().getDebugMessage());
                        }
                        List<PurchaseDetails> list = new ArrayList<>();
                        if (result.getPurchasesList() != null) {
                            // Converts every returned purchase, whatever its state or product,
                            // unlike the filtered scans in checkPromotion and lostOrderSupply.
                            for (Purchase mIabPurchase : result.getPurchasesList()) {
                                list.add(new PurchaseDetails.Builder(mIabPurchase).build());
                            }
                        }
                        return Observable.just(list);
                    }
                });
    }


    /**
     * 应用内支付下单接口
     */
    public Observable<CheckPayResult> createInlinePayOrder(
            String roleId, String serverId, int payChannelType,
            String currency, int orderType, String gameOrderId,
            int extraType, String productId, String ext,
            String memberId, String subChannelCode, String region,
            String productPrice, String priceAmountMicros
    ) {
        // Passes the arguments to PaymentService without an init check or logging.
        return getPaymentService().createInlinePayOrder(roleId, serverId, payChannelType,
                currency, orderType,
                gameOrderId, extraType,
                productId, ext, memberId, subChannelCode, region, productPrice, priceAmountMicros);
    }

    /**
     * 查询订单状态
     */
    public Observable<InlineWebPayResultInfo> queryOrderStatus(String orderNumber) {
        // Passes the order number to PaymentService without an init check.
        return getPaymentService().queryOrderStatus(orderNumber);
    }


    // Joins the ids with commas, so ["a","b","c"] becomes "a,b,c"; a null or empty list sends "".
    public Observable<List<ProductSkuInfo>> queryGameProductSkuInfo(List<String> productIds, String region) {
        String productIdListStr = "";
        if (productIds != null && productIds.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < productIds.size(); i++) {
                sb.append(productIds.get(i));
                if (i != productIds.size() - 1) {
                    sb.append(",");
                }
            }
            productIdListStr = sb.toString();
        }
        return getPaymentService().queryGameProductSkuInfo(productIdListStr, region);
    }

    public void checkIncompleteTransaction4Upload() {
        // Delegates to IncompleteTransactionManager.
        IncompleteTransactionManager.getInstance().checkIncompleteTransaction4Upload();
    }

    public void consumeGooglePurchaseInBackground(String purchaseToken, Purchase purchase) {
        // Hands the given arguments to the billing wrapper's acknowledge-or-consume call.
        getGoogleBillingPayImpl().acknowledgeOrConsumePurchase(purchaseToken, purchase);
    }

    // Handles each billing result on the main thread, matched against the active callback stored
    // by startPaymentProcess or submitOrder.
    private void listenToPurchaseUpdate() {
        purchaseUpdatePublishSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PurchaseResultSubscriber(new Callback<PurchaseUpdateResult>() {
                    @Override
                    public void onCallback(PurchaseUpdateResult result, XDGError error) {
                        TDSLogger.i("---- listenToPurchaseUpdate ----");
                        // The Google order id is logged as the bank trade number whenever the
                        // result carries a purchase.
                        Purchase purchase = result.getPurchases();
                        if (null != purchase) {
                            PaymentLogger.getInstance().setPaymentProcessBankTradeNo(purchase.getOrderId());
                        }
                        if (result instanceof PurchaseUpdateResult.Success) {
                            PaymentLogger.getInstance().receivePurchaseToken();
                            // Only a purchase whose first SKU equals the active order's product is
                            // uploaded. A mismatch gives -1 to the callback, or a warning if there
                            // is no callback.
                            if (purchase != null
                                    && paymentCallback != null
                                    && ((paymentCallback.originOrderInfo != null)
                                    && paymentCallback.originOrderInfo.productId.equals(purchase.getSkus().get(0)))) {
                                if (EnvHelper.isLogDebuggable()) {
                                    TDSLogger.d("update action --> purchase: " + purchase);
                                }
                                submitOrder(new PurchaseDetails.Builder(purchase).build(), paymentCallback, false);
                            } else {
                                TDSLogger.e("other error, purchase="
                                        + (purchase != null ? purchase.toString() : "null")
                                        + ", originOrderInfo="
                                        + ((paymentCallback != null && paymentCallback.originOrderInfo != null) ? paymentCallback.originOrderInfo.toString() : "null"));
                                if (paymentCallback != null) {
                                    paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "其它错误"), null);
                                } else {
                                    paymentCallbackNullTips();
                                }
                            }
                        } else if (result instanceof PurchaseUpdateResult.Canceled) {
                            TDSLogger.i("listenToPurchaseUpdate BillingResponseCode.USER_CANCELED");
                            if (paymentCallback != null) {
                                // Cancelling removes the incomplete transaction recorded in
                                // startPaymentProcess, reports code 1 and clears the callback.
                                IncompleteTransactionManager.getInstance().removeTransaction(paymentCallback.currentIncompleteTransactionBean);
                                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(1, "用户取消"), null);
                                paymentCallback = null;
                            } else {
                                paymentCallbackNullTips();
                            }
                        } else if (result instanceof PurchaseUpdateResult.Failed) {
                            final int responseCode = result.getRespCode();
                            // An item that is already owned is not reported as a failure.
                            // lostOrderSupply finds the owned purchase and uploads it with the
                            // same callback.
                            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                TDSLogger.i("listenToPurchaseUpdate BillingResponseCode.ITEM_ALREADY_OWNED");
                                if (paymentCallback != null) {
                                    lostOrderSupply(paymentCallback);
                                } else {
                                    paymentCallbackNullTips();
                                }
                            } else {
                                if (paymentCallback != null) {
                                    // Other failures remove the incomplete transaction.
                                    // SERVICE_UNAVAILABLE reports -2; other codes report -1 with
                                    // the response code and debug message. The callback is then
                                    // cleared.
                                    IncompleteTransactionManager.getInstance().removeTransaction(paymentCallback.currentIncompleteTransactionBean);
                                    if (responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-2, "网络错误"), null);
                                    } else {
                                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "其它错误, origin response code: "
                                                + responseCode  + ", debug message: "+ ((PurchaseUpdateResult.Failed) result).getDebugMsg() ), null);
                                    }
                                    paymentCallback = null;
                                } else {
                                    paymentCallbackNullTips();
                                }
                                TDSLogger.i("listenToPurchaseUpdate BillingResponseCode Other Error code: "
                                        + responseCode
                                        + ", debug message: " + ((PurchaseUpdateResult.Failed) result).getDebugMsg());
                            }
                        } else {
                            // Any other result type is only logged.
                            TDSLogger.e("onPurchaseUpdate error: " + ((error != null) ? error.getDetailDebugMsg() : "unknown error"));
                        }
                    }
                }));
    }

    private void listenToLegacyOrder() {
        // Each failed upload waits five seconds; delay runs on RxJava's computation scheduler by
        // default. It then moves to the main thread for resubmission.
        dealLegacyOrderPublishSubject
                .delay(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber(new Callback<DealLegacyOrderAction>() {
                    @Override
                    public void onCallback(DealLegacyOrderAction action, XDGError error) {
                        if (null != action) {
                            submitOrderInternal(action.legacyOrder);
                        } else {
                            TDSLogger.e("lisenToLegacyOrder error:" + (error != null ? error.getDetailDebugMsg() : "unknown error"));
                        }
                    }
                }));
    }

    private void paymentCallbackNullTips() {
        // Logs that a billing result arrived with no active callback to receive it.
        TDSLogger.w("payment process callback has null value, can't callback result.");
    }

    /**
     * 国内原生支付入口
     */
    public void startCNNativePayProcess(final Activity activity,
                                        final AbsPayTask paymentTask,
                                        final PayDetailsParams payDetailsParams,
                                        final ProductSkuInfo skuInfo,
                                        final XDGPaymentCallback<Object> paymentCallback) {
        // Runs the domestic pay route. It has no init check and leaves the paymentCallback field
        // untouched; it only replaces the activity reference.
        if (this.currentPayActivityReference != null) {
            this.currentPayActivityReference.clear();
        }
        this.currentPayActivityReference = new WeakReference<>(activity);

        // Creates the order with currency "CNY", order type 0 and an empty orderId. The micros
        // string is salePrice × 1,000,000, e.g. "6.00" gives "6000000.00" and "6" gives "6000000".
        createInternalOrder(payDetailsParams.getRoleId(), payDetailsParams.getServerId(), paymentTask.getPayChannelType(),
                "CNY", 0, payDetailsParams.getGameOrderId(), 0, payDetailsParams.getProductId(),
                payDetailsParams.getExt(), GlobalUserStore.INSTANCE.getCurrentXDUser().getId(),
                "", PaymentLogger.getInstance().getEvent_session_id(),
                skuInfo.salePrice,
                new BigDecimal(skuInfo.salePrice).multiply(BigDecimal.valueOf(1000000)).toString()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(RxLoadingTransformer.newAutoLoadingTransformer(currentPayActivityReference.get()))
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<CheckPayResult>() {
                    @Override
                    public void onSuccess(CheckPayResult checkPayResult) {
                        // A payUrl is required. Without one the caller gets -1 even if a trade
                        // number came back.
                        if (checkPayResult != null && !TextUtils.isEmpty(checkPayResult.payUrl)) {
                            if (paymentCallback != null && paymentCallback.originOrderInfo != null) {
                                paymentCallback.originOrderInfo.orderId = checkPayResult.tradeNo;
                            }
                            PaymentLogger.getInstance().setPaymentProcessTradeNo(checkPayResult.tradeNo);
                            PaymentLogger.getInstance().orderCreateSuccess();

                            // A paymentEnvCode of 1 is treated as sandbox, and that flag is
                            // applied only for the Alipay channel.
                            boolean isSandbox = checkPayResult.paymentEnvCode == 1;

                            // 支付宝渠道
                            if (paymentTask.getPayChannelType() == Constants.PayChannelType.CHANNEL_TYPE_ALIPAY) {
                                AlipayApiHelper.setEnv(isSandbox);
                            }
                            PaymentLogger.getInstance().callPaymentPage();

                            //支付后尝试存储用户上次使用的支付方式
                            LocalCacheManager.saveUserSelectedPayType(paymentTask.getPayChannelName());

                            // Hands the pay URL and callback to the channel task, which carries
                            // out the payment; this method reports no success itself.
                            paymentTask.goRealPay(currentPayActivityReference.get(), checkPayResult.payUrl, paymentCallback);
                        } else {
                            if (paymentCallback != null) {
                                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "create order error, result is null"), null);
                            }
                            TDSLogger.e("create order error, result is null");
                            PaymentLogger.getInstance().orderCreateFailed("-1", "error create internal order, checkPayResult is null");
                        }

                    }

                    @Override
                    public void onFailure(int code, XDGError e) {
                        // A server or network failure reaches the caller as -1 with the error
                        // message.
                        String errorMessage = e.getMessage();
                        if (paymentCallback != null) {
                            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, errorMessage), null);
                        }
                        TDSLogger.e(errorMessage);
                    }
                }));
    }

}
