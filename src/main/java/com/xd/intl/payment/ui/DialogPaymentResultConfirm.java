/*
 * Shows a full-screen dialog that asks the player to confirm a purchase is done, then asks the
 * payment component for the order status of the stored trade number and reports the outcome
 * through the payment callback. A tap on the confirm button runs the first query and shows a
 * loading indicator. If that query reports a pending status or fails, a PublishSubject schedules
 * one more query 3 seconds later without a new loading indicator. The shared counter decides
 * whether an answer is final: from the second query on, pending or failed answers are reported
 * instead of retried. Tearing down the view completes the subject and disposes both subscriptions.
 */
package com.xd.intl.payment.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xd.intl.common.R;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.SafeDialogFragment;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.InlineWebPayResultInfo;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.models.InlineWebPayQueryResultRetryAction;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

/**
 * 支付详情确认弹框
 */

public class DialogPaymentResultConfirm extends SafeDialogFragment implements View.OnClickListener {

  /**
   * Held only as a field, not in the arguments bundle, so every notification path checks it for
   * null before use.
   */
  private XDGPaymentCallback<Object> paymentCallback;
  private String tradeNo;
  /**
   * Incremented before each query, so a value above 1 means the answer being handled comes from
   * the retry. Example: a tap sets it to 1 and status 1 schedules a retry; the retry sets it to 2
   * and the same status is then reported as code 2.
   */
  private int queryResultReqCount = 0;//查询结果的次数
  private Disposable fetchPaymentResultSubscription;
  private Disposable retrySubscription;

  /**
   * Created in onViewCreated and completed and nulled in onDestroyView; it carries the request for
   * the one delayed retry from a pending or failed first query to listenRetryAction.
   */
  private PublishSubject<InlineWebPayQueryResultRetryAction> retryActionPublishSubject = null;

  private static final String KEY_TRADE_NUMBER = "key_for_trade_number";

  /**
   * The trade number goes into the arguments bundle so it can be read back in onViewCreated; a
   * null trade number leaves the key absent, and tradeNo then reads back as null.
   */
  public static DialogPaymentResultConfirm newInstance(String tradeNo,
      XDGPaymentCallback<Object> xdGamePaymentCallback) {
    DialogPaymentResultConfirm newFragment = new DialogPaymentResultConfirm();
    Bundle args = new Bundle();
    if (tradeNo != null) {
      args.putString(KEY_TRADE_NUMBER, tradeNo);
    }
    newFragment.setArguments(args);
    newFragment.setPaymentCallback(xdGamePaymentCallback);
    return newFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.xdgThemeFullScreenDialog);
  }

  /**
   * Reports code 1 (user cancel) before the base class handles the back press.
   */
  @Override
  protected void onDialogBackPressed() {
    if (paymentCallback != null) {
      paymentCallback
          .onPaymentCallback(new XDGPaymentResult(1, "payment cancel by user"), null);
    }
    super.onDialogBackPressed();
  }

  /**
   * Turns off cancelling by touches outside the dialog and by the standard cancel path, so the
   * dialog closes only through the code paths that report a result.
   */
  @Override
  public void onStart() {
    setupDialogFullScreen();
    Dialog dialog = getDialog();
    if (dialog != null) {
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);
    }
    super.onStart();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater
        .inflate(com.xd.intl.payment.R.layout.dialog_payment_result_confirm, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Must run before any query, because fetchPaymentResultInfo sends tradeNo unchanged.
    handleIntentExtra();
    TextView tvTitle = view.findViewById(com.xd.intl.payment.R.id.tv_title);
    tvTitle.setText(com.xd.intl.payment.R.string.xdg_purchase_result_confirm);

    TextView tvContent = view.findViewById(com.xd.intl.payment.R.id.tv_content);
    tvContent.setText(com.xd.intl.payment.R.string.xdg_confirm_purchase_complete);

    TextView tvCancelButton = view.findViewById(com.xd.intl.payment.R.id.tv_cancel_button);
    tvCancelButton.setText(com.xd.intl.payment.R.string.tds_cancel);
    tvCancelButton.setOnClickListener(this);

    TextView tvConfirmButton = view.findViewById(com.xd.intl.payment.R.id.tv_confirm_button);
    tvConfirmButton.setText(com.xd.intl.payment.R.string.xdg_purchase_completed);
    tvConfirmButton.setOnClickListener(this);

    // The subject is created before listenRetryAction subscribes to it, and a new one is made on
    // each view creation to match the teardown in onDestroyView.
    retryActionPublishSubject = PublishSubject.create();
    listenRetryAction();
  }

  private void handleIntentExtra() {
    Bundle arguments = getArguments();
    if (arguments != null) {
      tradeNo = arguments.getString(KEY_TRADE_NUMBER, null);
    }
  }

  /**
   * Each emitted action is held for 3 seconds, moved to the main thread and turned into a query
   * with isRetry set to true. An error in this stream is only logged, so no further retry can
   * happen after it.
   */
  private void listenRetryAction() {
    retrySubscription = retryActionPublishSubject
        .delay(3, TimeUnit.SECONDS) //重试查询时，延迟3s发起
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(new DisposableObserver<InlineWebPayQueryResultRetryAction>() {
          @Override
          public void onNext(InlineWebPayQueryResultRetryAction inlineWebPayQueryResultRetryAction) {
            fetchPaymentResultInfo(true);
          }

          @Override
          public void onError(Throwable e) {
            TDSLogger.e("retry to fetch payment result info throws an error: " + e.getMessage());
          }

          @Override
          public void onComplete() {
          }
        });
  }

  /**
   * When the double-click guard rejects the call, it returns before the counter changes, so a
   * suppressed call has no effect. Otherwise the order status is queried on an io thread and
   * handled on the main thread.
   */
  private void fetchPaymentResultInfo(boolean isRetry) {
    if (CheckClickHelper.isFastDoubleClick()) {
      return;
    }
    queryResultReqCount++;
    fetchPaymentResultSubscription = TDSGlobalPaymentComponent.getInstance()
        .queryOrderStatus(tradeNo)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<InlineWebPayResultInfo>() {
          @Override
          public void accept(InlineWebPayResultInfo tdsInlinePayResultInfo) throws Exception {
            // Set to true only when a retry has been scheduled; in every other case the dialog
            // closes after this answer. A null result gives no toast and no callback and simply
            // closes the dialog.
            boolean needRetry = false;
            String toastMessage = "";
            if (tdsInlinePayResultInfo != null) {
              int orderStatus = tdsInlinePayResultInfo.orderStatus;
              // Without a callback no branch runs, so needRetry stays false and the dialog closes
              // even for a pending status.
              if (paymentCallback != null) {
                // Status mapping: 0 gives code 0 with a success toast, 3 gives code -1 with a
                // cancel toast, 4 gives code 1 with the incomplete tip, and any status not listed
                // gives code -2 with a failure toast.
                if (orderStatus == 0) {
                  toastMessage = Res
                      .getStringValue(getActivity(), "tds_pay_success");
                  paymentCallback.onPaymentCallback(
                      new XDGPaymentResult(0,
                          "payment success and order status is: " + orderStatus), null);
                } else if (1 == orderStatus
                    || 2 == orderStatus) {
                  // Statuses 1 and 2 are retried only on the first query. On a later query they
                  // become final code 2 with the incomplete tip.
                  if (queryResultReqCount > 1) {
                    toastMessage = Res
                        .getStringValue(getActivity(),
                            "xdg_purchase_incomplete_tips");
                    paymentCallback.onPaymentCallback(
                        new XDGPaymentResult(2,
                            "payment result status is: " + orderStatus), null);
                  } else {
                    //订单待或处理中
                    retryActionPublishSubject.onNext(new InlineWebPayQueryResultRetryAction());
                    // Because needRetry is true, neither the loading indicator nor the dialog is
                    // dismissed, so the indicator from the first query stays visible through the
                    // 3-second wait and the retry.
                    needRetry = true;
                  }
                } else if (4 == orderStatus) {
                  toastMessage = Res
                      .getStringValue(getActivity(),
                          "xdg_purchase_incomplete_tips");
                  paymentCallback.onPaymentCallback(
                      new XDGPaymentResult(1,
                          "payment cancel due to order status is: " + orderStatus), null);
                } else if (3 == orderStatus) {
                  toastMessage = Res
                      .getStringValue(getActivity(),
                          "tds_pay_cancel");
                  paymentCallback.onPaymentCallback(
                      new XDGPaymentResult(-1,
                          "payment cancel due to order status is: " + orderStatus), null);
                } else {
                  toastMessage = Res
                      .getStringValue(getActivity(), "tds_pay_fail");
                  paymentCallback.onPaymentCallback(
                      new XDGPaymentResult(-2,
                          "order status error: " + orderStatus), null);
                }
              } else {
                TDSLogger
                    .e("PaymentCallback is null, can't notify the result");
              }
            }
            if (!TextUtils.isEmpty(toastMessage)) {
              TDSToastManager.instance().showShortMessage(getActivity(), toastMessage);
            }

            // Clears the loading indicator shown when the subscription started, then closes the
            // dialog without needing a saved instance state.
            if (!needRetry) {
              TDSToastManager.instance().dismiss();
              dismissAllowingStateLoss();
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            // A failure on the retry query is final and reported as code -1 with the throwable's
            // message. A failure on the first query schedules the same delayed retry as a pending
            // status and leaves the dialog open.
            if (queryResultReqCount > 1) {
              TDSToastManager.instance().showShortMessage(getActivity(), Res
                  .getStringValue(getActivity(), "tds_pay_fail"));
              if (paymentCallback != null) {
                if (throwable != null) {
                  paymentCallback.onPaymentCallback(
                      new XDGPaymentResult(-1,
                          throwable.getMessage()), null);
                } else {
                  paymentCallback.onPaymentCallback(
                      new XDGPaymentResult(-1,
                          "query inline pay order result info is null"), null);
                }
              } else {
                TDSLogger.e("PaymentCallback is null, can't notify the result");
              }
              TDSToastManager.instance().dismiss();
              dismissAllowingStateLoss();
            } else {
              retryActionPublishSubject.onNext(new InlineWebPayQueryResultRetryAction());
            }
          }
        }, new Action() {
          @Override
          public void run() throws Exception {

          }
        }, new Consumer<Disposable>() {
          @Override
          public void accept(Disposable disposable) throws Exception {
            // Runs when the query is subscribed. Only a user-started query shows the loading
            // indicator.
            if (!isRetry) {
              //重试查询，不显示Dialog加载框
              TDSToastManager.instance().showLoading(getActivity());
            }
          }
        });
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == com.xd.intl.payment.R.id.tv_cancel_button) {
      if (paymentCallback != null) {
        paymentCallback.onPaymentCallback(
            new XDGPaymentResult(1, "payment cancel by user"), null);
      }
      dismissAllowingStateLoss();
    } else if (id == com.xd.intl.payment.R.id.tv_confirm_button) {
      fetchPaymentResultInfo(false);
    }
  }

  /**
   * Completing the subject, disposing the retry stream and disposing any query still in flight
   * ensures that no delayed retry or late answer runs against a destroyed view.
   */
  @Override
  public void onDestroyView() {
    if (retryActionPublishSubject != null) {
      retryActionPublishSubject.onComplete();
      retryActionPublishSubject = null;
    }
    if (retrySubscription != null) {
      retrySubscription.dispose();
    }
    if (fetchPaymentResultSubscription != null && !fetchPaymentResultSubscription.isDisposed()) {
      fetchPaymentResultSubscription.dispose();
    }
    super.onDestroyView();
  }

  public void setPaymentCallback(XDGPaymentCallback<Object> paymentCallback) {
    this.paymentCallback = paymentCallback;
  }
}
