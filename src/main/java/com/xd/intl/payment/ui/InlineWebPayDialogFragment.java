/*
 * Shows a full-screen dialog holding a WebView that loads a payment page and takes the player's
 * order choices from it. The page's JavaScript calls submitOrder or showToast on the named bridge.
 * Those calls arrive off the main thread, so they only post messages to a weakly held handler. On
 * the main thread, submitOrder parses the JSON, combines it with the game order, role, server and
 * extra values from the arguments, and creates an order through the payment component. On success,
 * the flow passes with the same callback to ThirdWebPayDialogFragment and this dialog closes. The
 * close button reports a cancel.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xd.intl.common.R;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.intl.common.widget.WebViewDialogFragment;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.CheckPayResult;
import com.xd.intl.payment.entities.InlineWebPayConfig;
import com.xd.intl.payment.entities.InlineWebPayJsCallbackParams;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.js.XDGInlineWebPayJavascriptInterface;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class InlineWebPayDialogFragment extends WebViewDialogFragment implements View.OnClickListener {

  /**
   * Name under which the page's JavaScript reaches submitOrder and showToast.
   */
  private static final String BRIDGE_NAME = "XDInlineWebPay";
  /**
   * Message codes that MyHandler uses to tell an order submission from a toast request.
   */
  private static final int MESSAGE_SUBMIT_ORDER = 0;

  private static final int MESSAGE_SHOW_TOAST = 1;

  private ImageView ivClose;
  private TDSWebView webContainer;
  private LinearLayout llWebError;
  private XDGPaymentCallback<Object> paymentCallback;
  /**
   * Created in initView on the main thread, so handleMessage runs on that thread.
   */
  private MyHandler mainThreadHandler;

  /**
   * Starts as the URL argument and is replaced by each URL seen in shouldOverrideUrlLoading, so a
   * retry from the error view reloads the last page reached rather than the first.
   */
  private String currentLoadUrl;
  private String gameOrderId;
  private String roleId;
  private String serverId;
  private String gameExt;
  private static final String KEY_GAME_ORDER_ID = "key_for_game_order_id";

  private static final String KEY_ROLE_ID = "key_for_game_role_id";
  private static final String KEY_SERVER_ID = "key_for_game_server_id";
  private static final String KEY_GAME_EXT = "key_for_game_ext";

  private static final String LOG_TAG = "InlineWebPayDialogFragment";

  /**
   * Only non-null values are stored; missing keys are read back as empty strings in initWebView.
   */
  public static InlineWebPayDialogFragment newInstance(String url, String orderId, String roleID,
      String serverID, String ext, XDGPaymentCallback<Object> xdGamePaymentCallback) {
    InlineWebPayDialogFragment newFragment = new InlineWebPayDialogFragment();
    Bundle args = new Bundle();
    if (url != null) {
      args.putString("argument_url", url);
    }
    if (orderId != null) {
      args.putString(KEY_GAME_ORDER_ID, orderId);
    }
    if (roleID != null) {
      args.putString(KEY_ROLE_ID, roleID);
    }
    if (serverID != null) {
      args.putString(KEY_SERVER_ID, serverID);
    }
    if (ext != null) {
      args.putString(KEY_GAME_EXT, ext);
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

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater
        .inflate(com.xd.intl.payment.R.layout.dialog_inline_web_pay, container, false);
  }

  /**
   * After the views are set up, WebView contents debugging is disabled for the app process.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    initView(view);
    TDSWebView.setWebContentsDebuggingEnabled(false);
  }

  /**
   * Applies the window animation style after the base start, and returns early when no dialog or
   * window exists yet.
   */
  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog == null) {
      return;
    }
    Window window = dialog.getWindow();
    if (window == null) {
      return;
    }
    window.setWindowAnimations(R.style.xdgThemeBottomInAndOutFullScreenDialog);
  }

  /**
   * The handler is created last, after the WebView and its bridge are set up.
   */
  @Override
  public void initView(View view) {
    super.initView(view);
    ivClose = view.findViewById(com.xd.intl.payment.R.id.iv_close);
    webContainer = view.findViewById(com.xd.intl.payment.R.id.web_container);
    llWebError = view.findViewById(com.xd.intl.payment.R.id.ll_web_error);

    TextView tvErrorTips = view.findViewById(com.xd.intl.payment.R.id.tv_error_tips);
    tvErrorTips.setText(Res
        .getStringValue(getActivity(), "tds_network_error_retry"));
    initWebView();
    ivClose.setOnClickListener(this);
    llWebError.setOnClickListener(this);

    mainThreadHandler = new MyHandler(this);
  }

  /**
   * If the activity is not alive, nothing is configured: no client delegate, no bridge and no page
   * load.
   */
  private void initWebView() {
    Activity activity = getActivity();
    if (ActivityUtils.isActivityNotAlive(activity)) {
      return;
    }
    webContainer
        .setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
          @Override
          public void onPageLoadingCompleted() {
            TDSToastManager.instance().dismiss();
          }

          @Override
          public void showErrorView() {
            TDSToastManager.instance().dismiss();
            llWebError.setVisibility(View.VISIBLE);
          }

          @Override
          public boolean shouldOverrideUrlLoading(String url) {
            // Records the URL, and returning false lets the WebView load it itself.
            currentLoadUrl = url;
            return false;
          }

          @Override
          public void doUpdateVisitedHistory(String url, boolean isReload) {

          }

          @Override
          public void onReceivedTitle(String title) {

          }

        });

    // The bridge methods run on a WebView background thread, so they only copy the string into a
    // message for the main-thread handler.
    XDGInlineWebPayJavascriptInterface javascriptInterface = new XDGInlineWebPayJavascriptInterface() {

      @Override
      @JavascriptInterface
      public void submitOrder(String orderParams) {
        TDSLogger.i("Inline Web pay received message from webView: " + orderParams);
        Message msg = Message.obtain();
        msg.what = MESSAGE_SUBMIT_ORDER;
        msg.obj = orderParams;
        mainThreadHandler.sendMessage(msg);
      }

      @Override
      @JavascriptInterface
      public void showToast(String toastContent) {
        TDSLogger.i("Inline Web pay received message from webView: " + toastContent);
        Message msg = Message.obtain();
        msg.what = MESSAGE_SHOW_TOAST;
        msg.obj = toastContent;
        mainThreadHandler.sendMessage(msg);
      }
    };
    webContainer.addJavascriptInterface(javascriptInterface, BRIDGE_NAME);

    // Missing keys default to empty strings. The page loads only when an arguments bundle exists.
    Bundle arguments = getArguments();
    if (arguments != null) {
      currentLoadUrl = arguments.getString("argument_url", "");
      gameOrderId = arguments.getString(KEY_GAME_ORDER_ID, "");
      roleId = arguments.getString(KEY_ROLE_ID, "");
      serverId = arguments.getString(KEY_SERVER_ID, "");
      gameExt = arguments.getString(KEY_GAME_EXT, "");
      loadWebUrl();
    }

  }

  /**
   * Loads only a non-empty URL and shows a loading indicator, which the delegate's load-completed
   * or error callback dismisses.
   */
  private void loadWebUrl() {
    Activity activity = getActivity();
    if (ActivityUtils.isActivityNotAlive(activity)) {
      return;
    }
    if (!TextUtils.isEmpty(currentLoadUrl)) {
      webContainer.loadUrl(currentLoadUrl);
      TDSToastManager.instance().showLoading(activity);
    }
  }

  /**
   * Runs on the main thread through MyHandler. Malformed JSON and JSON that parses to null both
   * end with a failure toast and no request.
   */
  private void createInternalWebPayOrder(final String orderParamsJson) {
    if (CheckClickHelper.isFastDoubleClick()) {
      return;
    }
    InlineWebPayJsCallbackParams webOrderParams = null;
    try {
      webOrderParams = new Gson().fromJson(orderParamsJson, InlineWebPayJsCallbackParams.class);
    } catch (JsonSyntaxException exception) {
      exception.printStackTrace();
    }
    if (webOrderParams == null) {
      TDSToastManager.instance().showShortMessage(getActivity(), Res
          .getStringValue(getActivity(), "tds_pay_fail"));
      TDSLogger.e("handle web order params error, params is null");
      return;
    }
   // The order request mixes the game values from the arguments with the channel, currency, SKU,
   // sub-channel, region and price the page chose, plus the signed-in user's id.
   String userId = GlobalUserStore.INSTANCE.getCurrentXDUser().getId();
   TDSGlobalPaymentComponent.getInstance()
      .createInlinePayOrder(roleId, serverId, webOrderParams.channelType, webOrderParams.currency,
          0,
          gameOrderId, 1, webOrderParams.productSkuCode, gameExt,
          userId,
          webOrderParams.subChannelCode, webOrderParams.region, webOrderParams.price, webOrderParams.priceAmountMicros)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new AbstractSubscriber<>(new CallbackStub<CheckPayResult>() {
        // Shows the loading indicator when the request is subscribed; onCallback dismisses it in
        // both outcomes.
        @Override
        public void onStart() {
          super.onStart();
          TDSToastManager.instance().showLoading(getActivity());
        }

        // Fails on a null result or any error, with a toast and a log entry. On success, the raw
        // JSON the page sent is saved, the payment URL and trade number are passed to the next
        // dialog together with the same callback, and this dialog closes without reporting a
        // result itself.
        @Override
        public void onCallback(CheckPayResult checkPayResult, XDGError error) {
          TDSLogger.i("create inline web pay order result: " + checkPayResult);
          TDSToastManager.instance().dismiss();
          if (checkPayResult == null || error != null) {
            TDSToastManager.instance().showShortMessage(getActivity(),
                Res.getStringValue(getActivity(), "tds_pay_fail"));
            TDSLogger.e(
                error != null ? error.getMessage() : "create inline web pay, result is null");
          } else {
            //save user selected params into local
            InlineWebPayConfig.getInstance().saveUserSelectedParams(orderParamsJson);
            ThirdWebPayDialogFragment newFragment = ThirdWebPayDialogFragment
                .newInstance(checkPayResult.payUrl, checkPayResult.tradeNo, paymentCallback);
            if (!newFragment.isAdded()) {
              Activity activity = getActivity();
              if (activity != null) {
                newFragment.show(activity.getFragmentManager(), "ThirdWebPayDialogFragment");
              }
            }
            dismissAllowingStateLoss();
          }
        }
      }));
  }

  /**
   * The close button reports code 1 only while the activity is alive, but it always closes the
   * dialog.
   */
  @Override
  public void onClick(View v) {
    if (v == ivClose) {
      Activity activity = getActivity();
      if (ActivityUtils.isActivityAlive(activity)) {
        TDSToastManager.instance()
            .showShortMessage(activity, Res.getStringValue(activity, "tds_pay_cancel"));
        if (paymentCallback != null) {
          paymentCallback.onPaymentCallback(
              new XDGPaymentResult(1, "cancel payment by user"),
              null);
        } else {
          TDSLogger.e("PaymentCallback is null, can't notify the result");
        }
      }
      dismissAllowingStateLoss();
    } else if (v == llWebError) {
      // Tapping the error view reloads the current URL and hides the error view again; nothing
      // happens if the activity is gone.
      Activity activity = getActivity();
      if (ActivityUtils.isActivityNotAlive(activity)) {
        return;
      }
      loadWebUrl();
      llWebError.setVisibility(View.GONE);
      TDSToastManager.instance().showLoading(activity);
    }
  }

  public void setPaymentCallback(XDGPaymentCallback<Object> paymentCallback) {
    this.paymentCallback = paymentCallback;
  }

  /**
   * Keeps only a weak reference, so queued bridge messages do not keep a closed fragment alive; a
   * message that arrives after the fragment is collected is dropped.
   */
  static class MyHandler extends Handler {

    private final WeakReference<InlineWebPayDialogFragment> mDialogRef;

    public MyHandler(InlineWebPayDialogFragment fragment) {
      this.mDialogRef = new WeakReference<>(fragment);
    }

    /**
     * Any exception from handling a message, including a failed cast of its payload, is logged
     * instead of being thrown on the main thread.
     */
    @Override
    public void handleMessage(Message msg) {
      InlineWebPayDialogFragment dialogFragment = mDialogRef.get();
      if (dialogFragment != null) {
        if (msg.what == MESSAGE_SUBMIT_ORDER) {
          try {
            dialogFragment.createInternalWebPayOrder((String) msg.obj);
          } catch (Exception e) {
            TDSLogger.e(e.getMessage());
          }
        } else if (msg.what == MESSAGE_SHOW_TOAST) {
          try {
            TDSToastManager.instance().showShortMessage(dialogFragment.getActivity(), (String) msg.obj);
          } catch (Exception e) {
            TDSLogger.e(e.getMessage());
          }
        }
      }
    }
  }
}
