/*
 * Acts as the single entry point for payment requests: it checks preconditions, fills order info
 * on the caller's callback, and then hands the work to TDSGlobalPaymentComponent, to a web payment
 * dialog, or to a native pay task chosen by pay type. init must run first: it stores a weak
 * reference to the activity, subscribes once to the purchase-update subject, and hands that
 * subject to the component, which pushes loading, prepare and repay events back through it. Every
 * public operation first runs the anti-shake check, then the initialized check, then moves network
 * work onto background schedulers and delivers results on the main thread. The CN native pay path
 * validates through checkPaymentEnvAvailable, which may divert the request to payWithWeb instead.
 */
package com.xd.intl.payment;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.net.rest.SignHelper;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.HttpUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.StringUtils;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.TapSDKHelper;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.payment.api.AbsPayTask;
import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.cct.CustomTabUtils;
import com.xd.intl.payment.constant.Constants;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.RefundDetails;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.TDSGlobalSkuDetails;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean;
import com.xd.intl.payment.entities.XDGTransactionInfo;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.impl.alipay.AlipayTaskImpl;
import com.xd.intl.payment.impl.wechatpay.WechatPayTaskImpl;
import com.xd.intl.payment.models.TDSInternalOrderUpdateAction;
import com.xd.intl.payment.models.TDSOrderUpdateAction;
import com.xd.intl.payment.models.TDSPurchasePrepareAction;
import com.xd.intl.payment.models.TDSPurchaseUpdateAction;
import com.xd.intl.payment.ui.CNWebPayDialogFragment;
import com.xd.intl.payment.ui.DialogCNNativeChoosePay;
import com.xd.intl.payment.ui.WebPaymentFragment;
import com.xd.intl.payment.ui.repay.RepayProductListDialogFragment;
import com.xd.intl.payment.utils.AlipayApiHelper;
import com.xd.intl.payment.utils.IncompleteTransactionManager;
import com.xd.intl.payment.utils.WXPayApiHelper;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Lazily created singleton; because the one instance outlives any single screen, the activity is
 * held only through a weak reference that each init call refreshes.
 */
class XDPaymentCore extends AbsPaymentLib {

    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile XDPaymentCore instance;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from each creating an
     * instance.
     */
    public static XDPaymentCore getInstance() {
        if (instance == null) {
            synchronized (XDPaymentCore.class) {
                if (instance == null) {
                    instance = new XDPaymentCore();
                }
            }
        }
        return instance;
    }

    /**
     * Weak so this singleton does not keep a finished activity alive; every get() here can return
     * null once the activity is collected, and init is the only place that sets it.
     */
    private WeakReference<Activity> mWeakRefActivity;
    /**
     * Set by init and never cleared; every public operation here except the two pay(...) overloads
     * and payWithWeb's callers rejects calls with code -1 until it is true.
     */
    private boolean initialized;

    /**
     * Shared with TDSGlobalPaymentComponent through init; the component emits order, prepare and
     * internal-order actions here, and listenToTDSPurchaseUpdate consumes them on the main thread.
     */
    private final PublishSubject<TDSPurchaseUpdateAction> tdsPurchaseUpdatePublishSubject = PublishSubject.create();
    /**
     * Relays order info from internal order updates to whichever repay dialog
     * checkRefundStatusWithUI has bound to it; emissions made while no dialog is bound are not
     * replayed later.
     */
    private final PublishSubject<XDGOrderInfo> updateRepaySubject = PublishSubject.create();

    /**
     * Subscribed only on the first init call, guarded by the initialized flag, so repeated init
     * calls do not stack duplicate toast handlers on the same subject.
     */
    private void listenToTDSPurchaseUpdate() {
        tdsPurchaseUpdatePublishSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber(new Callback<TDSPurchaseUpdateAction>() {
                    @Override
                    public void onCallback(TDSPurchaseUpdateAction data, XDGError error) {
                        // An order update in PROCESSING shows the loading toast, and any other
                        // order status hides it, so the toast follows the component's order
                        // lifecycle.
                        if (data instanceof TDSOrderUpdateAction) {
                            if (((TDSOrderUpdateAction) data).orderStatus == Constants.OrderStatus.PROCESSING) {
                                TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                            } else {
                                TDSToastManager.instance().dismiss();
                            }
                        } else if (data instanceof TDSPurchasePrepareAction) {
                            // A prepare action at the START stage shows loading, and any later
                            // stage dismisses it.
                            if (((TDSPurchasePrepareAction) data).stage == Constants.PurchasePrepareStage.START) {
                                TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                            } else {
                                TDSToastManager.instance().dismiss();
                            }
                        } else if (data instanceof TDSInternalOrderUpdateAction) {
                            updateRepaySubject.onNext(((TDSInternalOrderUpdateAction) data).orderInfo);
                        } else {
                            String errorMsg = "unknown error";
                            if (error != null) {
                                errorMsg = error.getMessage();
                            }
                            TDSLogger.e("tdsPurchaseUpdatePublishSubject error: " + errorMsg);
                        }
                    }
                }));
    }

    @Override
    public void init(Activity activity) {
        // The weak reference is replaced only when a different activity is passed or none is held
        // yet, so calling init again with the same activity keeps the existing reference.
        if (mWeakRefActivity == null || mWeakRefActivity.get() != activity) {
            mWeakRefActivity = new WeakReference<>(activity);
        }

        if (!initialized) {
            listenToTDSPurchaseUpdate();
        }
        // Runs on every init call, not just the first, so the component always receives the same
        // subject instance.
        TDSGlobalPaymentComponent.getInstance().init(tdsPurchaseUpdatePublishSubject);
        IncompleteTransactionManager.getInstance().init();

        initialized = true;
    }

    /**
     * Rejects the CN region because this path goes through the store billing flow; CN callers must
     * use pay(...) or payWithWeb instead.
     */
    @Override
    public void payWithProduct(String orderId, String productSkuId, String roleId,
                               String serverId, String ext, XDGPaymentCallback<Object> callback) {
        // When the anti-shake check fires, the method returns with no callback at all, so the
        // caller gets no result for that tap.
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        // Logs a payment start of type 0 before any validation, so failed validations are also
        // recorded as started and then failed.
        PaymentLogger.getInstance().paymentStart(productSkuId, 0);
        if (!initialized) {
            PaymentLogger.getInstance().paymentFailed("-1", "you must init sdk first!");
            callback.onPaymentCallback(new XDGPaymentResult(-1, "you must init sdk first!"), null);
            return;
        }

        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            String message = "your regionType is CN, Google Payment is not support.";
            PaymentLogger.getInstance().paymentFailed("-1", message);
            callback.onPaymentCallback(new XDGPaymentResult(-1, message), null);
            return;
        }

        // The loading toast shown here is not dismissed in this method; the inner callback and the
        // component's update actions are what end it.
        TDSToastManager.instance().showLoading(mWeakRefActivity.get(), Integer.MAX_VALUE);
        // An empty orderId is replaced with a random UUID so every order carries an identifier.
        if (TextUtils.isEmpty(orderId)) {
            orderId = UUID.randomUUID().toString();
        }
        // Registers the order info and an inner callback before the flow starts, so the component
        // can read them back and the final result is routed to showPurchaseResult with the current
        // activity.
        callback.fillOrderInfo(new XDGOrderInfo("", productSkuId, roleId,
                serverId, ext, 0, 0,
                orderId, false));
        callback.setInnerCallBack(new XDGPaymentCallback.InnerCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult tdsPaymentResult, Object data) {
                TDSGlobalPaymentComponent.getInstance().showPurchaseResult(mWeakRefActivity.get(), tdsPaymentResult, data);
            }
        });
        TDSGlobalPaymentComponent.getInstance().startPaymentProcess(mWeakRefActivity.get(), productSkuId, callback);
    }

    /**
     * Opens a hosted payment page built from config.webPayUrl plus signed query parameters, and
     * maps page outcomes to result codes: 0 for completed, 1 for cancelled, -1 for errors.
     */
    @Override
    public void payWithWeb(String orderId, String productSkuCode, String productName, double payAmount,
                           String roleId, String serverId, String extras,
                           final XDGPaymentCallback<Object> tempCallback) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        // Loading is shown before validation, so every early return below must dismiss it, as each
        // one does.
        if (mWeakRefActivity != null) {
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
        }

        // Logs start type 1; when reached through checkPaymentEnvAvailable, a type 2 start has
        // already been logged for the same request.
        PaymentLogger.getInstance().paymentStart(productSkuCode, 1);
        if (!initialized) {
            PaymentLogger.getInstance().paymentFailed("-1", "you must init sdk first!");
            if (tempCallback != null) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1,
                        "you must init sdk first!"), null);
            }
            TDSToastManager.instance().dismiss();
            return;
        }

        // serverId and roleId are both required because they go into the signature below; either
        // one being null or empty stops the request with code -1.
        if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId)) {
            if (tempCallback != null) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1,
                        "payWithWeb params exception, serverId or roleId is empty."), null);
            }
            TDSToastManager.instance().dismiss();
            return;
        }

        // A parse exception is only logged, leaving uri null, so the null check below reports it
        // through the callback with code -1.
        Uri uri = null;
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        try {
            uri = Uri.parse(config.webPayUrl);
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }

        if (uri == null) {
            TDSLogger.e("parse webPayUrl error, uri is null.");
            XDGPaymentResult result = new XDGPaymentResult(-1,
                    "parse webPayUrl error, please check!");
            if (tempCallback != null) {
                tempCallback.onPaymentCallback(result, null);
            }
            TDSToastManager.instance().dismiss();
            return;
        }

        // A HashMap gives no fixed parameter order; any order-dependent check has to rely on the
        // sign value, not on the query layout.
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("orderId", orderId);
        queryParam.put("productName", productName);
        queryParam.put("payAmount", Double.toString(payAmount));
        queryParam.put("serverId", serverId);
        queryParam.put("roleId", roleId);
        // region is left out entirely when the target country or region is empty, not sent as an
        // empty value.
        String region = EnvHelper.getTargetCountryOrRegion();
        if (!TextUtils.isEmpty(region)) {
            queryParam.put("region", region);
        }
        queryParam.put("appId", config.appId);
        queryParam.put("lang", Res.INSTANCE.getLang());
        queryParam.put("productSkuCode", productSkuCode);
        queryParam.put("extras", extras);
        queryParam.put("eventSessionId", PaymentLogger.getInstance().getEvent_session_id());

        queryParam.put("platform", "Android");
        queryParam.put("sdkVer", "6.10.4");

        // Tells the page whether the WeChat app is present, encoded as "1" or "0", so it can pick
        // which channels to offer.
        boolean hasWxApp = WXPayApiHelper.Companion.getInstance().isWXAppInstalled(mWeakRefActivity.get());
        queryParam.put("wxApp", hasWxApp ? "1" : "0");

        // The timestamp is in whole seconds, e.g. 1234567 ms becomes "1234". sign is
        // md5(productSkuCode + roleId + serverId + timestamp + clientId) followed by a comma and
        // the same timestamp, so the server can rebuild the hash from the plain timestamp.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        queryParam.put("sign", SignHelper.md5(productSkuCode + roleId + serverId + timestamp +
                config.clientId) + "," + timestamp);

        // The redirect URI is added only outside CN, where the page may return through a custom
        // tab; the CN dialog gets no redirect_uri.
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            queryParam.put("redirect_uri", CustomTabUtils.getCCTRedirectUrl());
        }

        Uri resultUri = HttpUtils.buildUri(uri, queryParam);

        // The full URL, which includes the sign, is logged only when debug logging is enabled.
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("PayWithWeb load web url: " + resultUri.toString());
        }

        // CN shows a titled dialog that reports only completion or cancellation, while other
        // regions use WebPaymentFragment, which also reports page errors; each outcome dismisses
        // the loading toast after the callback runs.
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            CNWebPayDialogFragment webPayDialogFragment = CNWebPayDialogFragment.newInstance(
                    Res.getStringValue(mWeakRefActivity.get(), "tds_payment_center"),
                    resultUri.toString()
            );

            webPayDialogFragment.setWebPayCallback(new CNWebPayDialogFragment.WebPayCallback() {

                @Override
                public void payCompleted() {
                    PaymentLogger.getInstance().paymentComplete();
                    if (tempCallback != null) {
                        tempCallback.onPaymentCallback(new XDGPaymentResult(0,
                                "payment completed."), null);
                    }
                    TDSToastManager.instance().dismiss();
                }

                @Override
                public void payCancel() {
                    // Cancellation is logged as failure code "-1" on this CN path, while the
                    // non-CN path below logs "1"; the callback receives code 1 on both paths.
                    PaymentLogger.getInstance().paymentFailed("-1", "user cancel");
                    if (tempCallback != null) {
                        tempCallback.onPaymentCallback(new XDGPaymentResult(1,
                                "payment cancelled"), null);
                    }
                    TDSToastManager.instance().dismiss();
                }
            });
            webPayDialogFragment.show(mWeakRefActivity.get().getFragmentManager(), "CNWebPayDialogFragment");

        } else {
            WebPaymentFragment.newInstance(resultUri.toString(), new WebPaymentFragment.WebPayCallback() {
                @Override
                public void payCompleted() {
                    PaymentLogger.getInstance().paymentComplete();
                    if (tempCallback != null) {
                        tempCallback.onPaymentCallback(new XDGPaymentResult(0,
                                "payment completed."), null);
                    }
                    TDSToastManager.instance().dismiss();
                }

                @Override
                public void payCancel() {
                    PaymentLogger.getInstance().paymentFailed("1", "user cancel");
                    if (tempCallback != null) {
                        tempCallback.onPaymentCallback(new XDGPaymentResult(1,
                                "payment cancelled"), null);
                    }
                    TDSToastManager.instance().dismiss();
                }

                @Override
                public void payError(String error) {
                    PaymentLogger.getInstance().paymentFailed("-1", "web pay error: " + error);
                    if (tempCallback != null) {
                        tempCallback.onPaymentCallback(new XDGPaymentResult(-1, error), null);
                    }
                    TDSToastManager.instance().dismiss();
                }
            }).show(mWeakRefActivity.get().getFragmentManager(), "WebPaymentFragment");
        }

    }

    /**
     * Queries store sku details on a new thread and reports them on the main thread; a null
     * success result produces no callback.
     */
    @Override
    public void queryWithProductIds(List<String> productSkuCodes,
                                    final XDGPaymentCallback<List<TDSGlobalSkuDetails>> paymentCallback) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        if (!initialized) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                    "you must init sdk first!"), null);
            return;
        }

        // The anti-shake and init checks run before this, so rejected calls never start a query.
        TDSGlobalPaymentComponent.getInstance().queryWithProducts(productSkuCodes)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<TDSGlobalSkuDetails>>() {
                    @Override
                    public void onSuccess(List<TDSGlobalSkuDetails> tdsGlobalSkuDetails) {
                        if (tdsGlobalSkuDetails != null) {
                            paymentCallback.onPaymentCallback(new XDGPaymentResult(
                                    0, "获取商品列表成功"), tdsGlobalSkuDetails);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        TDSLogger.e("queryWithProductIds error:" + e.getMessage());
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(
                                -1, e.getMessage()), null);
                    }
                });
    }

    @Override
    public void queryRestoredPurchases(final XDGPaymentCallback<List<XDGTransactionInfo>> paymentCallback) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        if (!initialized) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                    "you must init sdk first!"), null);
            return;
        }

        // Converts each PurchaseDetails into an XDGTransactionInfo through its builder; a null
        // list maps to an empty list, so success always hands the caller a non-null list.
        TDSGlobalPaymentComponent.getInstance().queryAllPurchase()
                .map(new Function<List<PurchaseDetails>, List<XDGTransactionInfo>>() {
                    @Override
                    public List<XDGTransactionInfo> apply(List<PurchaseDetails> purchaseDetails) {
                        List<XDGTransactionInfo> tdsGlobalTransactionInfoList = new ArrayList<>();
                        if (purchaseDetails != null) {
                            for (int i = 0; i < purchaseDetails.size(); i++) {
                                tdsGlobalTransactionInfoList.add(new XDGTransactionInfo.Builder(purchaseDetails.get(i)).build());
                            }
                        }
                        return tdsGlobalTransactionInfoList;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber(new Callback<List<XDGTransactionInfo>>() {
                    @Override
                    public void onCallback(List<XDGTransactionInfo> data, XDGError error) {
                        // data is null only on the error path of AbstractSubscriber, so this
                        // branch splits success from failure and falls back to "unknown error"
                        // when no error object arrives.
                        if (data != null) {
                            paymentCallback.onPaymentCallback(new XDGPaymentResult(
                                    0, "获取购买列表成功"), data);
                        } else {
                            String errorMessage;
                            if (error != null) {
                                errorMessage = "获取商品列表失败: " + error.getMessage();
                            } else {
                                errorMessage = "获取商品列表失败: " +
                                        "unknown error";
                            }
                            TDSLogger.e("queryRestoredPurchases error: " + errorMessage);
                            paymentCallback.onPaymentCallback(new XDGPaymentResult(
                                    -1, errorMessage), null);
                        }
                    }
                }));
    }

    /**
     * Resubmits an existing purchase for the given order; unlike payWithProduct, no loading toast
     * or region check runs here.
     */
    @Override
    public void restorePurchase(XDGTransactionInfo transactionInfo, String orderId, String productSkuId, String roleId,
                                String serverId, String ext, final XDGPaymentCallback<Object> callback) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }
        if (!initialized) {
            callback.onPaymentCallback(new XDGPaymentResult(-1,
                    "you must init sdk first!"), null);
            return;
        }

        // Fills order info with "0" as the first field and 3 and 1 as the numeric fields, the same
        // numeric pair checkPaymentEnvAvailable uses, before the purchase is validated.
        callback.fillOrderInfo(new XDGOrderInfo("0", productSkuId, roleId,
                serverId, ext, 3,
                1, orderId, false));

        // Prefers the original purchase details and falls back to the replenishment order's
        // details; if both are null the call fails with -1 and nothing is submitted.
        PurchaseDetails purchaseDetails = transactionInfo.getOriginPurchaseDetails();
        if (purchaseDetails == null) {
            purchaseDetails = transactionInfo.replenishmentOrderPurchaseDetails;
        }
        if (purchaseDetails == null) {
            callback.onPaymentCallback(new XDGPaymentResult(-1, "your transactionInfo is error, please check!"), null);
            return;
        }

        // The false flag is passed through to the component unchanged; its meaning is defined by
        // submitOrder.
        TDSGlobalPaymentComponent.getInstance().submitOrder(purchaseDetails, callback, false);
    }

    /**
     * Fetches refunds on the IO scheduler with no UI; both "list found" and "no list" report code
     * 0, told apart by whether data is the list or null.
     */
    @Override
    public void checkRefundStatus(final XDGPaymentCallback<Object> paymentCallback) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        if (!initialized) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                    "you must init sdk first!"), null);
            return;
        }

        TDSGlobalPaymentComponent.getInstance().fetchRefundList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver(new OnNetReqResultListener<RefundDetailsWrapper>() {
                    @Override
                    public void onSuccess(RefundDetailsWrapper refundDetailsWrapper) {
                        if (refundDetailsWrapper != null) {
                            List<RefundDetails> refundDetailsList = refundDetailsWrapper.refundDetailsList;
                            // An empty list is not an error: the caller gets code 0 with null
                            // data, so the caller tells the two success cases apart by data.
                            if (!refundDetailsList.isEmpty()) {
                                paymentCallback.onPaymentCallback(new XDGPaymentResult(0, "repay list"), refundDetailsList);
                            } else {
                                paymentCallback.onPaymentCallback(new XDGPaymentResult(0, "no repay list"), null);
                            }
                        } else {
                            String errorMessage = "refundDetailsWrapper is null";
                            TDSLogger.e("checkRefundStatus error: " + errorMessage);
                            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMessage), null);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, XDGError error) {
                        // Failures report the error's message with code -1; errorCode is not
                        // passed on to the caller.
                        String errorMessage = error.getMessage();
                        TDSLogger.e("checkRefundStatus error: " + errorMessage);
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMessage), null);
                    }
                }));
    }

    /**
     * Same fetch as checkRefundStatus, but a non-empty refund list opens a repay dialog and
     * success is reported only when that dialog signals completion.
     */
    @Override
    public void checkRefundStatusWithUI(final XDGPaymentCallback<Object> paymentCallback) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        if (!initialized) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                    "you must init sdk first!"), null);
            return;
        }

        TDSGlobalPaymentComponent.getInstance().fetchRefundList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver(new OnNetReqResultListener<RefundDetailsWrapper>() {
                    @Override
                    public void onSuccess(RefundDetailsWrapper refundDetailsWrapper) {
                        if (refundDetailsWrapper != null) {
                            List<RefundDetails> refundDetailsList = refundDetailsWrapper.refundDetailsList;
                            if (!refundDetailsList.isEmpty()) {
                                RepayProductListDialogFragment dialogFragment =
                                        RepayProductListDialogFragment.newInstance(XDConfigManager.getInstance().getCountryOrRegion());

                                // The dialog is shown first and then bound to updateRepaySubject
                                // and given its completion callback, so internal order updates
                                // from the component reach the dialog while it is open.
                                dialogFragment.show(mWeakRefActivity.get().getFragmentManager(), RepayProductListDialogFragment.TAG);
                                dialogFragment.bindUpdateRepaySubject(updateRepaySubject);
                                dialogFragment.setRepayCompleteCallback(new RepayProductListDialogFragment.RepayCompleteCallback() {
                                    @Override
                                    public void onComplete() {
                                        paymentCallback.onPaymentCallback(new XDGPaymentResult(0, "repay complete"), null);
                                    }
                                });
                            } else {
                                // With nothing to repay no dialog is shown, and the caller gets
                                // code 0 right away.
                                paymentCallback.onPaymentCallback(new XDGPaymentResult(0, "no repay list"), null);
                            }
                        } else {
                            String errorMessage = "refundDetailsWrapper is null";
                            TDSLogger.e("checkRefundStatusWithUI error: " + errorMessage);
                            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMessage), null);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, XDGError error) {
                        String errorMessage = error.getMessage();
                        TDSLogger.e("checkRefundStatusWithUI error: " + errorMessage);
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMessage), null);
                    }
                }));
    }

    /**
     * Fetches product sku info for the target region with a loading toast; both outcomes dismiss
     * the toast before calling back.
     */
    @Override
    public void queryProductList(List<String> productSkuCodes, final XDGPaymentCallback<List<ProductSkuInfo>> paymentCallback) {
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        if (!initialized) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                    "you must init sdk first!"), null);
            return;
        }

        // Loading is shown only when an activity reference exists; init sets it, so after the init
        // check it is present, though get() may still be null.
        if (mWeakRefActivity != null) {
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
        }
        String targetRegion = EnvHelper.getTargetCountryOrRegion();
        TDSGlobalPaymentComponent.getInstance().queryGameProductSkuInfo(productSkuCodes, targetRegion)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver(new OnNetReqResultListener<List<ProductSkuInfo>>() {
                    @Override
                    public void onSuccess(List<ProductSkuInfo> productSkuInfoList) {
                        TDSToastManager.instance().dismiss();
                        if (productSkuInfoList != null) {
                            paymentCallback.onPaymentCallback(new XDGPaymentResult(0,
                                    "获取商品列表成功"), productSkuInfoList);
                        } else {
                            String errorMessage = "productSkuInfos is null";
                            TDSLogger.e("queryProductList error: " + errorMessage);
                            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                                    "获取商品列表失败: " + errorMessage), null);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, XDGError error) {
                        TDSToastManager.instance().dismiss();
                        String errorMessage = error.getMessage();
                        TDSLogger.e("queryProductList error: " + errorMessage);
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                                "获取商品列表失败: " + errorMessage), null);
                    }
                }));
    }

    /**
     * CN native pay without a chosen channel: after checks, it loads the single product's sku info
     * and opens a dialog where the user picks the channel.
     */
    @Override
    public void pay(final PayDetailsParams payDetailsParams, final XDGPaymentCallback<Object> tempCallback) {
        // A false result means either a failed check, already reported to the callback, or a
        // hand-off to payWithWeb; in both cases nothing more happens here.
        boolean available = checkPaymentEnvAvailable(null, payDetailsParams, tempCallback);
        if (!available) {
            return;
        }

        TDSGlobalPaymentComponent.getInstance().queryGameProductSkuInfo(
                Collections.singletonList(payDetailsParams.getProductId()),
                EnvHelper.getTargetCountryOrRegion())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver(new OnNetReqResultListener<List<ProductSkuInfo>>() {
                    @Override
                    public void onSuccess(List<ProductSkuInfo> productSkuInfoList) {
                        if (productSkuInfoList == null || productSkuInfoList.isEmpty()) {
                            if (tempCallback != null) {
                                tempCallback.onPaymentCallbackReal(new XDGPaymentResult(-1,
                                        "start pay process error, query product sku info result is null or empty."), null);
                            }
                            return;
                        }
                        // Only the first sku info is used, which matches the single product id
                        // sent in the query.
                        ProductSkuInfo productSkuInfo = productSkuInfoList.get(0);
                        DialogCNNativeChoosePay choosePay = DialogCNNativeChoosePay.newInstance(
                                payDetailsParams, productSkuInfo, tempCallback);
                        // The isAdded check skips showing a dialog instance that is already
                        // attached.
                        if (!choosePay.isAdded()) {
                            choosePay.show(mWeakRefActivity.get().getFragmentManager(), "DialogCNNativeChoosePay");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, XDGError error) {
                        // Failures here are reported through onPaymentCallbackReal, not
                        // onPaymentCallback as in the checks above.
                        if (tempCallback != null) {
                            tempCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, error.getMessage()), null);
                        }
                    }
                }));
    }

    /**
     * CN native pay with a channel named by the caller, accepted only as "Alipay" or "WeChatPay";
     * the matching pay task is built, the product's price is attached for event reporting, and the
     * component runs the native flow.
     */
    @Override
    public void pay(String payType, final PayDetailsParams payDetailsParams, final XDGPaymentCallback<Object> tempCallback) {
        // checkPaymentEnvAvailable runs before the payType check, so in sandbox or canary even an
        // unsupported payType goes to web pay; in a normal environment, e.g. payType "Card",
        // needUseWebPay returns false and the check below rejects it with -1.
        boolean available = checkPaymentEnvAvailable(payType, payDetailsParams, tempCallback);
        if (!available) {
            return;
        }

        if (!"Alipay".equals(payType) && !"WeChatPay".equals(payType)) {
            String warnMessage = "unsupported payType:" + payType +
                    ", please use defined type PayType.ALIPAY or PayType.WECHAT_PAY instead";
            if (tempCallback != null) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1, warnMessage), null);
            }
            TDSLogger.e(warnMessage);
            PaymentLogger.getInstance().paymentFailed("-1", warnMessage);
            return;
        }

        // The chosen channel is recorded on the payment log before the WeChat app check, so a
        // missing app failure is logged against that channel.
        PaymentLogger.getInstance().setPaymentProcessChooseChannel(payType);
        final AbsPayTask absPayTask;
        if ("WeChatPay".equals(payType)) {
            boolean isWXAppInstalled = false;
            try {
                // If the installed check itself throws, the error is only logged and flow
                // continues with the WeChat task as if the app were present; only a clean false
                // result stops the payment.
                isWXAppInstalled = WXPayApiHelper.Companion.getInstance().isWXAppInstalled(mWeakRefActivity.get());
                if (!isWXAppInstalled) {
                    String errorMessage = "WeChat App not installed";
                    if (tempCallback != null) {
                        tempCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMessage), null);
                    }
                    TDSLogger.e("check wechat app installed status error: " + errorMessage);
                    PaymentLogger.getInstance().paymentFailed("-1", errorMessage);
                    return;
                }
            } catch (Throwable e) {
                TDSLogger.e("check wechat app installed status error: " + e.getMessage());
            }

            absPayTask = new WechatPayTaskImpl();
        } else {
            absPayTask = new AlipayTaskImpl();
        }

        TDSGlobalPaymentComponent.getInstance().queryGameProductSkuInfo(
                Collections.singletonList(payDetailsParams.getProductId()),
                EnvHelper.getTargetCountryOrRegion())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver(new OnNetReqResultListener<List<ProductSkuInfo>>() {
                    @Override
                    public void onSuccess(List<ProductSkuInfo> productSkuInfoList) {
                        if (productSkuInfoList == null || productSkuInfoList.isEmpty()) {
                            if (tempCallback != null) {
                                tempCallback.onPaymentCallbackReal(new XDGPaymentResult(-1,
                                        "start pay process error, query product sku info result is null or empty."), null);
                            }
                            return;
                        }
                        ProductSkuInfo productSkuInfo = productSkuInfoList.get(0);
                        // Event parameters carry the game order id, product id, sale price parsed
                        // from its string form, currency, and the fixed value "1".
                        absPayTask.setPurchaseEventParametersBean(new XDGPurchaseEventParametersBean(
                                payDetailsParams.getGameOrderId(),
                                payDetailsParams.getProductId(),
                                StringUtils.toDouble(productSkuInfo.salePrice),
                                productSkuInfo.currency,
                                "1"
                        ));

                        // Uses the current activity at the time the response arrives, which may
                        // differ from the one active when pay was called if init was called again
                        // meanwhile.
                        TDSGlobalPaymentComponent.getInstance().startCNNativePayProcess(
                                mWeakRefActivity.get(), absPayTask,
                                payDetailsParams, productSkuInfo, tempCallback
                        );
                    }

                    @Override
                    public void onFailure(int errorCode, XDGError error) {
                        if (tempCallback != null) {
                            tempCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, error.getMessage()), null);
                        }
                    }
                }));
    }

    /**
     * Shared checks for both pay overloads, in order: anti-shake, config present, CN region,
     * params present, serverId and roleId non-empty. It then fills order info and the inner
     * callback, and finally decides whether to divert to payWithWeb. Returns true only when native
     * pay should go on.
     */
    private boolean checkPaymentEnvAvailable(String payType, PayDetailsParams payDetailsParams,
                                             XDGPaymentCallback<Object> tempCallback) {
        // Anti-shake returns false with no callback and no log, unlike the later checks, which all
        // report -1 and log a failure.
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return false;
        }

        // A start is logged with type 2 even when params are null, using an empty product id, so
        // the null-params failure below still has a matching start entry.
        String productSkuId = payDetailsParams != null ? payDetailsParams.getProductId() : "";
        PaymentLogger.getInstance().paymentStart(productSkuId, 2);
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        if (config == null) {
            String errorMessage = "XDConfig is null, please check your XDConfig.json file";
            if (tempCallback != null) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMessage), null);
            }
            TDSLogger.e(errorMessage);
            PaymentLogger.getInstance().paymentFailed("-1", errorMessage);
            return false;
        }

        // Only the CN region type may continue; any other region gets -1 here.
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            String warnMessage = "current regionType is not supported except RegionType.CN";
            if (tempCallback != null) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1, warnMessage), null);
            }
            TDSLogger.e(warnMessage);
            PaymentLogger.getInstance().paymentFailed("-1", warnMessage);
            return false;
        }

        if (payDetailsParams == null) {
            String warnMessage = "PayDetailsParams is null, please check";
            if (tempCallback != null) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1, warnMessage), null);
            }
            TDSLogger.e(warnMessage);
            PaymentLogger.getInstance().paymentFailed("-1", warnMessage);
            return false;
        }

        String serverId = payDetailsParams.getServerId();
        String roleId = payDetailsParams.getRoleId();
        // Unlike the other failures here, this one logs to the payment logger but not to
        // TDSLogger, and the callback message differs from the logged one.
        if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId)) {
            String errorMessage = "serverId or roleId is empty.";
            if (tempCallback != null) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1,
                        "pay params exception, serverId or roleId is empty."), null);
            }
            PaymentLogger.getInstance().paymentFailed("-1", errorMessage);
            return false;
        }

        // Order info and the inner callback are set only when a callback is given; the inner
        // callback logs completion only for a non-null result with code 0 and always forwards to
        // showPurchaseResult.
        if (tempCallback != null) {
            tempCallback.fillOrderInfo(new XDGOrderInfo("", payDetailsParams.getProductId(),
                    payDetailsParams.getRoleId(), payDetailsParams.getServerId(),
                    payDetailsParams.getExt(), 3,
                    1, payDetailsParams.getGameOrderId(), false));
            tempCallback.setInnerCallBack(new XDGPaymentCallback.InnerCallback<Object>() {
                @Override
                public void onPaymentCallback(XDGPaymentResult tdsPaymentResult, Object data) {
                    if (tdsPaymentResult != null && tdsPaymentResult.code == 0) {
                        PaymentLogger.getInstance().paymentComplete();
                    }
                    TDSGlobalPaymentComponent.getInstance().showPurchaseResult(mWeakRefActivity.get(),
                            tdsPaymentResult, data);
                }
            });
        }

        // When web pay is chosen, payWithWeb runs with the same params and callback, and false is
        // returned so the native caller stops; payWithWeb then runs its own anti-shake check right
        // after this one.
        if (needUseWebPay(payType)) {
            payWithWeb(payDetailsParams.getGameOrderId(), payDetailsParams.getProductId(),
                    payDetailsParams.getProductName(), payDetailsParams.getPayAmount(),
                    payDetailsParams.getRoleId(), payDetailsParams.getServerId(),
                    payDetailsParams.getExt(), tempCallback);
            return false;
        }
        return true;
    }

    /**
     * Returns true when native pay cannot be used. Example: payType null with neither WeChat Pay
     * nor Alipay enabled gives true, but if either is enabled it gives false and the channel
     * dialog is shown.
     */
    private boolean needUseWebPay(String payType) {
        // Sandbox and canary environments always go through web pay
        if (TapSDKHelper.isRunInSandbox() || TapSDKHelper.isRunInCanary()) {
            return true;
        }
        // Each named channel is checked on its own, so "WeChatPay" falls back to web only when
        // WeChat Pay is disabled, whatever Alipay's state.
        if ("WeChatPay".equals(payType) && !WXPayApiHelper.Companion.getInstance().isWXPayEnable(mWeakRefActivity.get())) {
            return true;
        }
        if ("Alipay".equals(payType) && !AlipayApiHelper.isAlipayEnable()) {
            return true;
        }
        // A null payType means the user will pick later, so web pay is needed only when neither
        // native channel is enabled.
        if (payType == null &&
                !(WXPayApiHelper.Companion.getInstance().isWXPayEnable(mWeakRefActivity.get()) || AlipayApiHelper.isAlipayEnable())) {
            return true;
        }
        // Any other payType, including unsupported ones, returns false here and is rejected later
        // by the caller's payType check.
        return false;
    }
}
