/*
 * Shows a payment web page in a dialog and turns its navigation into results for a WebPayCallback.
 * onCreate starts an asynchronous fetch of allowed intent schemes into androidSchemesData.
 * onViewCreated calls initView, which wires the WebView client, the JS logging bridge and the
 * retry view, then loads the URL from the arguments. Each navigation passes through
 * shouldOverrideUrlLoading: a #success or #cancel marker reports the result and dismisses, other
 * non-web URLs go to external apps, and intent: URLs launch only if their scheme is in the fetched
 * list. Orientation changes resize the WebView, the error view and the close button.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xd.intl.common.utils.UIUtils;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.net.Api;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.SafeDialogFragment;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.intl.payment.R;
import com.xd.intl.payment.constant.Constants;
import com.xd.intl.payment.entities.WebSchemesConfig;
import com.xd.intl.payment.payjs.XDPayJSInterface;
import com.xd.intl.payment.service.OSSWebSchemeApiService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URISyntaxException;
import java.util.List;

public class CNWebPayDialogFragment extends SafeDialogFragment implements DialogInterface.OnKeyListener {
    public static final String TAG = "CNWebPayDialogFragment";
    private static final String ARGUMENT_TITLE = "argument_title";
    private static final String ARGUMENT_URL = "argument_url";

    /**
     * Loading indicator timeout in milliseconds (5 s), passed to showLoading each time loadWebView
     * starts a load.
     */
    private static final int TIME_OUT = 5 * 1000;

    protected LinearLayout netErrorView;
    protected TextView netErrorTextView;
    protected TDSWebView containerWebView;

    private ImageView ivClose;

    /**
     * Starts as the url argument, then holds the last URL seen by shouldOverrideUrlLoading, so a
     * retry reloads the latest navigation rather than the first page.
     */
    private String currentLoadUrl;
    /**
     * May stay null; each notification checks it before calling.
     */
    private WebPayCallback webPayCallback;

    /**
     * Allowed schemes for intent: URLs, set on the main thread when the fetch started in onCreate
     * succeeds; while it is null or empty, handleSchemeIntent launches nothing.
     */
    private List<String> androidSchemesData;

    public void setWebPayCallback(WebPayCallback webPayCallback){
        this.webPayCallback = webPayCallback;
    }

    /**
     * An empty title or url is left out of the arguments. The bundle is attached before the puts,
     * and they still take effect because the fragment holds that same Bundle object. Without a
     * url, initView reads an empty string and loadWebView skips loading.
     */
    public static CNWebPayDialogFragment newInstance(String title, String url) {
        Bundle args = new Bundle();
        CNWebPayDialogFragment fragment = new CNWebPayDialogFragment();
        fragment.setArguments(args);
        if (!TextUtils.isEmpty(title)){
            args.putString(ARGUMENT_TITLE, title);
        }
        if (!TextUtils.isEmpty(url)){
            args.putString(ARGUMENT_URL, url);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the view is built; an intent: URL reached before the response arrives finds
        // the list still null.
        fetchOSSWebSchemeData();
    }

    @Override
    protected void onDialogBackPressed() {
        // Reports cancellation before the base class handles the back press.
        if (webPayCallback != null) {
            webPayCallback.payCancel();
        }
        super.onDialogBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Routes dialog key events to onKey so the back key can report cancellation.
            dialog.setOnKeyListener(this);
        }
        return inflater.inflate(R.layout.xdg_dialog_web_pay_cn, container, false);
    }

    @Override
    public void onStart() {
        setupDialogFullScreen();
        super.onStart();
    }

    /**
     * 获取允许跳转的Scheme
     */
    protected void fetchOSSWebSchemeData() {
        // The request runs on the IO scheduler and the result is delivered on the main thread. As
        // a result androidSchemesData is written only on the main thread, where the WebViewClient
        // callbacks that read it also run.
        Api.getInstance().getService(Constants.API.OSS_WEB_SCHEME_BASE_URL, OSSWebSchemeApiService.class)
                .fetchOSSWebSchemesData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver(new OnNetReqResultListener<WebSchemesConfig>() {
                    @Override
                    public void onSuccess(WebSchemesConfig schemesConfig) {
                        // A null body leaves any earlier list in place.
                        if (schemesConfig != null) {
                            androidSchemesData = schemesConfig.intentSchemes;
                        }
                    }

                    @Override
                    public void onFailure(int code, XDGError error) {
                        // Failure is only logged; the list keeps its previous value, so intent:
                        // URLs go on being consumed without launching.
                        TDSLogger.e("fetchOSSWebSchemeData had an error: " + error.getMessage());
                    }
                }));
    }

    /**
     * Binds the views and wires the WebView: client delegate, JS bridge, first load, retry
     * handling and initial landscape sizing. It needs the inflated view, so it is called from
     * onViewCreated.
     */
    private void initView(View root) {
        ivClose = root.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports cancel, then dismisses while allowing state loss, so a dismiss after the
                // host has saved its state does not throw.
                if (webPayCallback != null) {
                    webPayCallback.payCancel();
                }
                dismissAllowingStateLoss();
            }
        });
        netErrorView = root.findViewById(R.id.netErrorView);
        netErrorTextView = root.findViewById(R.id.netErrorTextView);
        containerWebView = root.findViewById(R.id.containerWebView);
        Activity activity = getActivity();
        // If the host activity is gone, setup stops here: the close button works, but the WebView
        // gets no client, bridge or URL.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The empty-string default means loadWebView does nothing when no url was passed.
            currentLoadUrl = arguments.getString(ARGUMENT_URL, "");
        }
        containerWebView.setBackgroundColor(Color.TRANSPARENT);
        // The transparent background, plus an outline with 8 dp rounded corners and clipping,
        // gives the page round corners. The outline is rebuilt from the view's current size on
        // each query.
        containerWebView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        UIUtils.dp2px(getActivity(), 8));
            }
        });
        containerWebView.setClipToOutline(true);

        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void onPageLoadingCompleted() {
                // Hides the loading indicator shown by loadWebView once the page finishes.
                TDSToastManager.instance().dismiss();
                if (EnvHelper.isLogDebuggable()) {
                    TDSLogger.d("WebPayDialogFragment: onPageLoadingCompleted().");
                }
            }

            @Override
            public void showErrorView() {
                // A load failure hides the loader and reveals the retry view.
                TDSToastManager.instance().dismiss();
                netErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void doUpdateVisitedHistory(final String url, boolean isReload) {

            }

            @Override
            public void onReceivedTitle(String title) {

            }

            // The return value follows WebViewClient: false lets the WebView load the URL itself,
            // true means the URL was handled here.
            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                if (EnvHelper.isLogDebuggable()) {
                    TDSLogger.d("PayWithWeb shouldOverrideUrlLoading url: " + url);
                }
                // Recorded before the marker checks, so a later retry reloads this URL.
                currentLoadUrl = url;
                checkBackButtonVisible();
                //优先判断是否有支付成功标记或者取消标记
                if (url.contains("#success")) {
                    if (webPayCallback != null) {
                        webPayCallback.payCompleted();
                    }
                    dismissAllowingStateLoss();
                    return false;
                } else if (url.contains("#cancel")) {
                    if (webPayCallback != null) {
                        webPayCallback.payCancel();
                    }
                    dismissAllowingStateLoss();
                    return false;
                } else {
                    // No marker: non-web schemes may be handed to other apps, while http(s) and
                    // javascript URLs load normally.
                    return handlerShouldOverrideUrlLoading(url);
                }
            }
        });
        // Exposes three logging methods to page JavaScript under Constants.Bridge.BRIDGE_NAME;
        // each forwards its arguments unchanged to PaymentLogger. Only @JavascriptInterface
        // methods can be reached from the page, and they run on a WebView background thread, not
        // the main thread.
        containerWebView.addJavascriptInterface(new XDPayJSInterface() {
            @Override
            @JavascriptInterface
            public void logCreateOrder(String appId, String userId, String outTradeNo) {
                PaymentLogger.getInstance().logWebCreateOrder(appId, userId, outTradeNo);
            }

            @Override
            @JavascriptInterface
            public void logOrderCreateSuccess(String appId, String tradeNo, String outTradeNo) {
                PaymentLogger.getInstance().logWebOrderCreateSuccess(appId, tradeNo, outTradeNo);
            }

            @Override
            @JavascriptInterface
            public void logOrderCreateFailed(String appId, String userId, String outTradeNo, String code) {
                PaymentLogger.getInstance().logWebOrderCreateFailed(appId, userId, outTradeNo, code);
            }
        }, Constants.Bridge.BRIDGE_NAME);
        // The first load shows the loading indicator; the retry view starts hidden.
        loadWebView();
        netErrorTextView.setText(Res.getStringValue(activity, "tds_network_error_retry"));
        netErrorView.setVisibility(View.GONE);
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads currentLoadUrl, the last navigation seen, and hides the error view
                // until the next failure.
                loadWebView();
                netErrorView.setVisibility(View.GONE);
            }
        });

        // Only landscape is adjusted at startup; portrait keeps the inflated layout sizes.
        Resources resources = getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                adaptScreenLandscape();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (EnvHelper.isLogDebuggable()) {
            // Turns on remote debugging of WebView contents, a process-wide setting, only in
            // debuggable log mode.
            TDSWebView.setWebContentsDebuggingEnabled(true);
        }
        // Logged before initView, so it is recorded even if the activity is gone and setup stops
        // early.
        PaymentLogger.getInstance().callPaymentPage();
        initView(view);
    }

    /**
     * Does nothing when the activity is gone or no URL is known, so the loader is never shown
     * without a load.
     */
    private void loadWebView() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        if (!TextUtils.isEmpty(currentLoadUrl)) {
            containerWebView.loadUrl(currentLoadUrl);

            // The loader is dismissed by onPageLoadingCompleted or showErrorView, or else after
            // TIME_OUT.
            TDSToastManager.instance().showLoading(activity, TIME_OUT);
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the WebView and drops the reference; the null check covers a view that was
        // never created.
        if (containerWebView != null) {
            containerWebView.destroy();
            containerWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only ACTION_UP reports cancel, so one press notifies once here. Returning false leaves
        // the key to the default dialog handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (webPayCallback != null) {
                webPayCallback.payCancel();
            }
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reached when the host receives configuration changes without being recreated. Each
        // orientation rewrites sizes, margins and close-button rules.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adaptScreenLandscape();
        } else {
            adaptScreenPortrait();
        }
    }

    /**
     * 修改webview等大小偏向于横屏
     */
    private void adaptScreenLandscape() {
        try {
            // Fixed landscape box of 530 x 337 dp converted to pixels. The WebView and the error
            // view share it, so the error view covers the page area.
            int width = com.xd.intl.common.utils.UIUtils.INSTANCE.dp2px(530);
            int height = com.xd.intl.common.utils.UIUtils.INSTANCE.dp2px(337);

            ViewGroup.LayoutParams netErrorParam = netErrorView.getLayoutParams();
            netErrorParam.width = width;
            netErrorParam.height = height;
            if (netErrorParam instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) netErrorParam).setMargins(0, 0, 0, 0);
            }

            ViewGroup.LayoutParams layoutParams = containerWebView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, 0, 0, 0);
            }

            // Moves the close button to the WebView's top-end corner. The portrait rules
            // ALIGN_PARENT_END and ABOVE are removed first, because RelativeLayout keeps every
            // rule added and they would conflict.
            ViewGroup.LayoutParams pram = ivClose.getLayoutParams();
            if (pram instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) pram).removeRule(RelativeLayout.ALIGN_PARENT_END);
                ((RelativeLayout.LayoutParams) pram).removeRule(RelativeLayout.ABOVE);
                ((RelativeLayout.LayoutParams) pram).addRule(RelativeLayout.ALIGN_TOP, containerWebView.getId());
                ((RelativeLayout.LayoutParams) pram).addRule(RelativeLayout.END_OF, containerWebView.getId());
            }
        } catch (Exception e) {
            // Any failure, such as missing layout params, skips the remaining changes and is
            // logged; the method never throws.
            e.printStackTrace();
            TDSLogger.e("adaptScreenLandscape error: " + e.getMessage());
        }
    }

    /**
     * 修改webview等大小偏向于竖屏
     */
    private void adaptScreenPortrait() {
        try {
            // Portrait uses full width minus 10 dp on each side and a fixed 413 dp height. For
            // example, on a 360 dp wide screen the page is 340 dp wide.
            int height = com.xd.intl.common.utils.UIUtils.INSTANCE.dp2px(413);
            int marginLeft = com.xd.intl.common.utils.UIUtils.INSTANCE.dp2px(10);

            ViewGroup.LayoutParams netErrorParam = netErrorView.getLayoutParams();
            netErrorParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            netErrorParam.height = height;
            if (netErrorParam instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) netErrorParam).setMargins(marginLeft, 0, marginLeft, 0);
            }

            ViewGroup.LayoutParams layoutParams = containerWebView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = height;
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).setMargins(marginLeft, 0, marginLeft, 0);
            }

            // Puts the close button above the WebView at the parent's end edge, removing the
            // landscape ALIGN_TOP and END_OF rules first.
            ViewGroup.LayoutParams pram = ivClose.getLayoutParams();
            if (pram instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) pram).removeRule(RelativeLayout.ALIGN_TOP);
                ((RelativeLayout.LayoutParams) pram).removeRule(RelativeLayout.END_OF);
                ((RelativeLayout.LayoutParams) pram).addRule(RelativeLayout.ALIGN_PARENT_END);
                ((RelativeLayout.LayoutParams) pram).addRule(RelativeLayout.ABOVE, containerWebView.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            TDSLogger.e("adaptScreenPortrait error: " + e.getMessage());
        }
    }

    private void checkBackButtonVisible() {
    }

    /**
     * Handles a URL without a marker. http, https and javascript URLs return false so the WebView
     * loads them, intent: URLs go to handleSchemeIntent, and any other scheme, e.g. tel:123, is
     * opened with an ACTION_VIEW intent. Each path that tries an external app returns true even if
     * no app accepts it, so the WebView never tries to load an unknown scheme itself.
     */
    private boolean handlerShouldOverrideUrlLoading(String url) {
        if (!URLUtil.isNetworkUrl(url) && !URLUtil.isJavaScriptUrl(url)) {
            //除了 http(s) 和 javascript 的 url， 尝试使用外部应用打开
            Uri uri = null;
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                TDSLogger.e("handlerShouldOverrideUrlLoading parse uri error: " + e.getMessage());
                //并且不在重试，避免死循环
                return true;
            }
            if (uri == null) {
                return false;
            } else if ("intent".equals(uri.getScheme())) {
                return handleSchemeIntent(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return true;
                } catch (Exception e) {
                    TDSLogger.e("handlerShouldOverrideUrlLoading error: " + e.getMessage());
                    return true;
                }
            }
        }
        return false;
    }

    private boolean handleSchemeIntent(String url) {
        Intent intent = null;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            TDSLogger.e("handleSchemeIntent parse uri error: " + e.getMessage());
        }

        // A parse error leaves intent null, and the URL is consumed without launching anything.
        if (intent != null) {
            // Adding CATEGORY_BROWSABLE and clearing the explicit component and selector stops the
            // page from naming a target class. The system resolves only activities that accept
            // browsable intents for this data.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            String currentUrlScheme = intent.getScheme();
            if (androidSchemesData != null && androidSchemesData.size() > 0) {
                // Null or empty entries never match, and the comparison is exact and
                // case-sensitive.
                for (int i = 0; i < androidSchemesData.size(); i++) {
                    String legalScheme = androidSchemesData.get(i);
                    //判断当前 Url 的 Scheme 需要合法后，再RedirectTo
                    if (legalScheme != null && legalScheme.length() > 0 &&
                            currentUrlScheme != null && currentUrlScheme.length() > 0 &&
                            legalScheme.equals(currentUrlScheme)) {
                        try {
                            startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            TDSLogger.e("handleSchemeIntent will try to guide to Google Play due to the error: " + e.getMessage());
                            //未安装对应App时，使用intent调起Google Play Store 进行下载
                            //比如 com.intent.android.gps，那么拼接跳过去的地址是
                            //market://details?id=com.intent.android.gps
                            String pkgName = intent.getPackage();
                            // Without a package there is no store page to open, so the loop moves
                            // on to the remaining entries; a later equal entry would repeat the
                            // same launch attempt.
                            if (TextUtils.isEmpty(pkgName)) {
                                continue;
                            }
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
                                return true;
                            } catch (Exception e2) {
                                // If the store link also fails, the loop continues with the later
                                // entries and the method still returns true.
                                TDSLogger.e("handleSchemeIntent try to guide to Google Play error: " + e2.getMessage());
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Result channel to the host: payCompleted after a #success URL, and payCancel from the close
     * button, the back key or a #cancel URL.
     */
    public interface WebPayCallback {
        void payCompleted();
        void payCancel();
    }
}
