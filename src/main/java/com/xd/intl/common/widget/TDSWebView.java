/*
 * Wraps the platform WebView with fixed settings and sends page events to two optional delegates
 * that can be set after construction. The constructor applies settings in init, then installs its
 * own chrome and view clients. Those clients read whichever delegate is set when each callback
 * fires and forward progress, title, navigation, error and file-chooser events to it. A top-level
 * load error swaps the page for about:blank before asking for an error view. destroy detaches the
 * view and clears its state before the native view is released.
 */
package com.xd.intl.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TDSWebView extends WebView {

    private static final String TAG = TDSWebView.class.getSimpleName();

    /**
     * Receives page-level events; while null, each forwarding callback either does nothing or
     * falls back to the default WebViewClient behaviour.
     */
    TDSWebViewClientDelegate webViewClientDelegate;
    /**
     * Handles file chooser requests; while null, onShowFileChooser returns the default
     * WebChromeClient result and openFileChooser does nothing.
     */
    TDSWebChromeClientDelegate webChromeClientDelegate;

    /**
     * Set in init to a fixed folder under the app's internal files directory.
     */
    private String APP_CACHE_DIR;

    public void setWebViewClientDelegate(TDSWebViewClientDelegate delegate) {
        this.webViewClientDelegate = delegate;
    }

    public void setWebChromeClientDelegate(TDSWebChromeClientDelegate delegate) {
        this.webChromeClientDelegate = delegate;
    }

    public TDSWebView(Context context) {
        this(context, null);
    }

    public TDSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Settings are applied before the clients are installed; the delegates are read inside
        // each callback, so setting them after this constructor returns still takes effect.
        init();
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only the value 100 is reported; intermediate progress values are ignored.
                if (newProgress == 100) {
                    if (webViewClientDelegate != null) {
                        webViewClientDelegate.onPageLoadingCompleted();
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                String url = getUrl();
                if (!url.contains(title)) {
                    if (webViewClientDelegate != null) {
                        webViewClientDelegate.onReceivedTitle(title);
                    }
                }
            }

            // Carries no @Override because the public WebChromeClient class does not declare this
            // signature; it is only forwarded, and does nothing without a chrome delegate.
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
                if (webChromeClientDelegate != null) {
                    webChromeClientDelegate.openFileChooser(uploadFile, acceptType, captureType);
                }
            }

            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (webChromeClientDelegate != null) {
                    return webChromeClientDelegate.onShowFileChooser(mWebView, filePathCallback, fileChooserParams);
                }
                // Without a delegate the default implementation returns false, which means no
                // chooser is shown.
                return super.onShowFileChooser(mWebView, filePathCallback, fileChooserParams);
            }
        });

        setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // On Android M and later the framework reports errors through the request-based
                // overload below, so this one returns early and acts only on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }

                // Replaces the failing page so the WebView's built-in error page does not sit
                // beneath the delegate's error view.
                view.loadUrl("about:blank");
                if (webViewClientDelegate != null) {
                    webViewClientDelegate.showErrorView();
                }
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Failures of subresources such as images or scripts are ignored; only a failing
                // top-level document triggers the error view.
                if (request.isForMainFrame()) {
                    view.loadUrl("about:blank");
                    if (webViewClientDelegate != null) {
                        webViewClientDelegate.showErrorView();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The delegate's answer is returned as is; true stops the WebView from loading the
                // URL itself, false lets it proceed.
                if (webViewClientDelegate != null) {
                    return webViewClientDelegate.shouldOverrideUrlLoading(url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean flag) {
                if (EnvHelper.isLogDebuggable()) {
                    TDSLogger.i("TDSWebView.doUpdateVisitedHistory, url: " + url);
                }

                // The delegate is notified before the default handling runs.
                if (webViewClientDelegate != null) {
                    webViewClientDelegate.doUpdateVisitedHistory(url, flag);
                }
                super.doUpdateVisitedHistory(view, url, flag);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }


    private void init() {
        APP_CACHE_DIR = getContext().getFilesDir().getAbsolutePath() + "/XDForumWebCache";
        WebSettings webSettings = getSettings();
        webSettings.setDomStorageEnabled(true);

        CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookies are enabled per WebView instance, so this call affects only this
        // view.
        cookieManager.setAcceptThirdPartyCookies(this, true);
        // Compatibility mode lets a secure page load some insecure content, such as images, while
        // still blocking riskier content such as scripts.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // The setter is looked up by reflection, so a missing method is logged instead of thrown;
        // errors while invoking it are only printed.
        Class webSettingsClass = webSettings.getClass();
        Method method = null;
        try {
            method = webSettingsClass.getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{boolean.class});
        } catch (NoSuchMethodException e) {
            TDSLogger.e("TDSWebView:" + e.getMessage());
        }

        if (method != null) {
            try {
                method.invoke(webSettings, false);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        // 可以访问文件
        webSettings.setAllowFileAccess(true);
        // File access is on, but cross-origin access from file URLs stays off for both universal
        // and file-URL origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);// 支持js

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Pins text scaling at 100 percent so the system font-size setting does not resize page
        // text.
        webSettings.setTextZoom(100);

        String userAgentString = webSettings.getUserAgentString();
        // Appends fixed SDK identifiers to the default user agent; this is skipped when no default
        // string is returned.
        if (userAgentString != null) {
            webSettings.setUserAgentString(userAgentString + " TapSDK 3.x  XD-Intl.SDK 6.x");
        }
    }

    /**
     * Blanks the page, detaches from the parent and stops loading. It then wipes history, cache,
     * children and both clients before super.destroy() releases the native view. The view must not
     * be used after this call.
     */
    public void destroy() {
        loadUrl("about:blank");
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        stopLoading();
        getSettings().setJavaScriptEnabled(false);
        clearMatches();
        clearHistory();
        // true also removes cached files on disk, not only the in-memory cache.
        clearCache(true);
        clearDisappearingChildren();
        clearAnimation();
        removeAllViewsInLayout();
        removeAllViews();
        setWebViewClient(null);
        setWebChromeClient(null);
        super.destroy();
    }


    /**
     * Events forwarded from the internal clients; the interface has no default methods, so an
     * implementer must provide every one.
     */
    public interface TDSWebViewClientDelegate {
        void doUpdateVisitedHistory(String url, boolean flag);

        void onPageLoadingCompleted();

        void onReceivedTitle(String title);

        void showErrorView();

        boolean shouldOverrideUrlLoading(String url);
    }

    /**
     * Both file chooser signatures are forwarded, so an implementer handles whichever one the
     * WebView calls.
     */
    public interface TDSWebChromeClientDelegate {
        void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType);

        boolean onShowFileChooser(final WebView mWebView, final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams);
    }
}
