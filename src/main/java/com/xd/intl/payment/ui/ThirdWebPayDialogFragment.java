/*
 * Shows a third-party payment page in the base class's web view as a full-screen dialog. Whenever
 * it is dismissed while its activity is still attached and state is not saved, it opens
 * DialogPaymentResultConfirm with the trade number and payment callback. On create it fetches a
 * list of intent schemes asynchronously; an intent: link from the page can launch an app only if
 * its scheme is in that list. In shouldOverrideUrlLoading, network and javascript URLs stay in the
 * web view, and a URL containing "#success" closes the dialog. intent: URLs go to
 * handleSchemeIntent, and any other scheme is handed to the system with ACTION_VIEW. Until the
 * list arrives, or if fetching it fails, every intent: link is swallowed without launching
 * anything.
 */
package com.xd.intl.payment.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import com.xd.intl.common.R;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.net.Api;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.intl.common.widget.WebViewDialogFragment;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.constant.Constants;
import com.xd.intl.payment.entities.WebSchemesConfig;
import com.xd.intl.payment.service.OSSWebSchemeApiService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URISyntaxException;
import java.util.List;

public class ThirdWebPayDialogFragment extends WebViewDialogFragment {
    /**
     * Argument key for the trade number, read back in handleIntentExtra.
     */
    private final static String KEY_TRADE_NUMBER = "key_for_trade_number";

    // 支付结果回调
    private XDGPaymentCallback<Object> paymentCallback;
    // 订单号
    private String tradeNo;
    // 从后台获取的intent scheme数据集合, 用来判断是否要跳转
    private List<String> androidSchemesData;

    /**
     * @param url      支付网络地址
     * @param tradeNo  订单号
     * @param callback 支付回调
     * @return 第三方WebPayDialogFragment
     */
    public static ThirdWebPayDialogFragment newInstance(String url, String tradeNo, XDGPaymentCallback<Object> callback) {
        ThirdWebPayDialogFragment fragment = new ThirdWebPayDialogFragment();
        Bundle bundle = new Bundle();
        // A null URL or trade number is simply left out of the bundle, so reading it later yields
        // null.
        if (url != null) {
            bundle.putString("argument_url", url);
        }
        if (tradeNo != null) {
            bundle.putString(KEY_TRADE_NUMBER, tradeNo);
        }
        fragment.setArguments(bundle);
        // The callback is kept in a field only, so a recreated fragment passes null to the result
        // dialog.
        fragment.setPaymentCallback(callback);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1: 无标题样式
        setStyle(STYLE_NO_TITLE, R.style.xdgThemeFullScreenDialog);

        // Runs on every onCreate, including recreation. The result is delivered later on the main
        // thread, so links clicked before then see no scheme list.
        fetchOSSWebSchemeData();
    }

    private void fetchOSSWebSchemeData() {
        // 请求网页支付上一级支付页面需要的跳转scheme
        Api.getInstance().getService(Constants.API.OSS_WEB_SCHEME_BASE_URL, OSSWebSchemeApiService.class)
                .fetchOSSWebSchemesData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<WebSchemesConfig>() {
                    @Override
                    public void onSuccess(WebSchemesConfig data) {
                        if (data != null) {
                            // A null response leaves any earlier list in place; a response whose
                            // intentSchemes is null clears it.
                            ThirdWebPayDialogFragment.this.androidSchemesData = data.intentSchemes;
                        }
                    }

                    @Override
                    public void onFailure(int code, XDGError error) {
                        // Failure is only logged; the list stays unset, and intent: links are then
                        // dropped.
                        TDSLogger.e("fetchOSSWebSchemeData had an error: " + error.getMessage());
                    }
                }));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The trade number is read from the arguments before the web view is wired up.
        handleIntentExtra();
        initWebView();
    }

    private void handleIntentExtra() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            tradeNo = bundle.getString(KEY_TRADE_NUMBER, null);
        }
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        webCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close always dismisses, and onDismiss then asks the user to confirm the payment
                // result.
                dismissAllowingStateLoss();
            }
        });

        webBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps through the web history first and dismisses only when there is no
                // earlier page.
                if (containerWebView.canGoBack()) {
                    containerWebView.goBack();
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // not when the view goes with its activity (state saved, or the fragment already detached)
        if (getActivity() != null && !isStateSaved()) {
            // Every dismissal that reaches here leads to the result check, however the page ended:
            // close, back or "#success".
            showCheckPaymentResultDialog();
        }
        super.onDismiss(dialog);
    }

    private void initWebView() {
        // web view 的一些配置
        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {

            }

            @Override
            public void showErrorView() {
                // Hides any current toast and shows the base class's network error view.
                TDSToastManager.instance().dismiss();
                netErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                if (url != null) {
                    // Any URL containing "#success" closes the dialog, which triggers the result
                    // check; returning false lets the web view keep loading it.
                    if (url.contains("#success")) {
                        // 支付成功页面, 直接关闭
                        dismissAllowingStateLoss();
                        return false;
                    } else {
                        return ThirdWebPayDialogFragment.this.handlerShouldOverrideUrlLoading(url);
                    }
                }
                // A null URL is left to the web view.
                return false;
            }

            @Override
            public void onPageLoadingCompleted() {
                TDSToastManager.instance().dismiss();
            }
        });
    }

    private void showCheckPaymentResultDialog() {
        // Uses the activity's platform FragmentManager, so getActivity must be non-null; onDismiss
        // checks this before calling.
        DialogPaymentResultConfirm dialog = DialogPaymentResultConfirm.newInstance(tradeNo, paymentCallback);
        if (!dialog.isAdded()) {
            dialog.show(getActivity().getFragmentManager(), "DialogPaymentResultConfirm");
        }
    }

    public void setPaymentCallback(XDGPaymentCallback<Object> paymentCallback) {
        this.paymentCallback = paymentCallback;
    }

    /**
     * @param url 网址
     * @return true: 自行处理 false: 让webView处理
     */
    private boolean handlerShouldOverrideUrlLoading(String url) {
        // isNetworkUrl accepts http and https; those, and javascript: URLs, load in the web view
        // as usual.
        if (URLUtil.isNetworkUrl(url) || URLUtil.isJavaScriptUrl(url)) {
            return false;
        } else {
            Uri uri;
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                TDSLogger.e("handlerShouldOverrideUrlLoading parse uri error: " + e.getMessage());
                // A URL that fails to parse is swallowed instead of loaded.
                return true;
            }

            if (uri != null) {
                if ("intent".equals(uri.getScheme())) {
                    // 返回游戏client代码部分
                    return handleSchemeIntent(url);
                } else {
                    try {
                        // Other schemes go to whichever app handles them. The method returns true
                        // whether or not the launch succeeds, so the web view never tries to load
                        // them itself.
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        // 有些是返回游戏的, 错误情况直接拦截
                        return true;
                    } catch (Exception e) {
                        TDSLogger.e("handlerShouldOverrideUrlLoading error: " + e.getMessage());
                        // 错误情况直接拦截
                        return true;
                    }
                }
            }
        }
        // Reached only when Uri.parse returned null.
        return false;
    }

    /**
     * 处理intent scheme, 应用未安装时尝试跳转到应用市场
     *
     * @param url 跳转的地址
     * @return true: 自行处理 false: 让webView处理
     */
    private boolean handleSchemeIntent(String url) {
        Intent intent = null;
        try {
            // URI_INTENT_SCHEME parses the intent: form, including any package, action and extras
            // it names.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            TDSLogger.e("handleSchemeIntent parse uri error: " + e.getMessage());
        }
        if (intent == null) {
            return true;
        }
        // BROWSABLE limits resolution to activities that accept browser links. Clearing the
        // component and selector means the page cannot name an exact activity to start.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);

        // This is the scheme named inside the intent URI, not "intent" itself, and it is what is
        // compared with the fetched list.
        final String scheme = intent.getScheme();
        if (androidSchemesData != null && androidSchemesData.size() > 0) {
            for (int i = 0; i < androidSchemesData.size(); i++) {
                String scm = androidSchemesData.get(i);
                // Match is exact and case-sensitive; empty list entries and an intent without a
                // scheme never match.
                if (scm != null && scm.length() > 0
                        && scheme != null && scheme.length() > 0
                        && scm.equals(scheme)) {
                    try {
                        startActivity(intent);
                        // 没有捕获到错误跳转到其它页面的话直接拦截
                        return true;
                    } catch (ActivityNotFoundException e) {
                        // 未安装对应应用, 尝试跳转到应用市场
                        TDSLogger.e("handleSchemeIntent will try to guide to Google Play due to the error: " + e.getMessage());
                        String packageName = intent.getPackage();
                        if (!TextUtils.isEmpty(packageName)) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                // 没有捕获到错误跳转到其它页面的话直接拦截
                                return true;
                            } catch (Exception e2) {
                                TDSLogger.e("handleSchemeIntent try to guide to Google Play error: " + e2.getMessage());

                            }
                        }
                    }
                }
            }
        }
        // Unlisted or unlaunchable schemes are neither started nor loaded in the web view.
        return true;
    }
}
