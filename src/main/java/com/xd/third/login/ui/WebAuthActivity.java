package com.xd.third.login.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xd.intl.common.utils.SimpleLocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A web sign-in page: loads the sign-in URL (extra "extra_bundle_url") and waits for the service's redirect to the
 * callback that this URL names in its query. That answer, a page that fails to load (2) or the player going back (1,
 * cancel) is broadcast to the sign-in under its tag.
 */
abstract class WebAuthActivity extends Activity {
    private final String broadcastTag;
    private final String callbackParameter;
    private String callbackUrl;

    WebAuthActivity(String broadcastTag, String callbackParameter) {
        this.broadcastTag = broadcastTag;
        this.callbackParameter = callbackParameter;
    }

    /** Broadcasts what the service's redirect to the callback holds. */
    abstract void onCallback(Uri callback);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("extra_bundle_url");
        callbackUrl = Uri.parse(url).getQueryParameter(callbackParameter);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return isCallback(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Map<String, Object> result = new HashMap<>();
                result.put("reason", description);
                finishWithResult(2, result);
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }

    private boolean isCallback(String url) {
        if (isFinishing() || callbackUrl == null || !url.startsWith(callbackUrl) || Uri.parse(url).getQuery() == null) {
            return false;
        }
        onCallback(Uri.parse(url));
        return true;
    }

    @Override
    public void onBackPressed() {
        finishWithResult(1, new HashMap<>());
    }

    void finishWithResult(int code, Map<String, Object> result) {
        SimpleLocalBroadcastManager.getBroadCastManager(broadcastTag).sendBroadcast(code, result);
        finish();
    }
}
