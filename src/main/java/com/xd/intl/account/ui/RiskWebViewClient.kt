package com.xd.intl.account.ui

import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The risk check's page in the phone sign-in: hides the loading indicator once the page is there, and shows the
 * fragment's error view in its place when the page fails to load.
 */
class RiskWebViewClient(
    private val webView: WebView,
    private val fragment: PhoneVerificationCodeSignInFragment
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        fragment.hideLoading()
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (request?.isForMainFrame == true) {
            fragment.hideLoading()
            webView.visibility = View.INVISIBLE
            fragment.llErrorView?.visibility = View.VISIBLE
        }
    }
}
