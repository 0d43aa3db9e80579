/*
 * Runs a web payment through XDWebPayCCTMainActivity, turns its result into at most one
 * WebPayCallback call, and then dismisses itself. onCreate takes the URL from the arguments and
 * starts that activity for a result, or reports an error right away if the URL is empty.
 * onActivityResult maps the outcomes onto payError, payCompleted or payCancel: the no-activity
 * flag, RESULT_OK with a redirect URL, RESULT_CANCELED, or a foreign request code. For RESULT_OK,
 * the outcome is read from a "result" parameter in the redirect URL's query or fragment.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.HttpUtils;
import com.xd.intl.common.widget.SafeDialogFragment;

public class WebPaymentFragment extends SafeDialogFragment {
    public final static String TAG = "WebPaymentFragment";

    private final static String EXTRA_PAYMENT_URL = "extra_payment_url";

    public interface WebPayCallback {
        void payError(String errorMsg);

        void payCompleted();

        void payCancel();
    }

    private String mPaymentUrl;
    /**
     * Not saved with the fragment, so a recreated instance has no callback and its results are
     * dropped.
     */
    private WebPayCallback mWebPayCallback;

    public static WebPaymentFragment newInstance(String url, WebPayCallback callback) {
        WebPaymentFragment fragment = new WebPaymentFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_PAYMENT_URL, url);
        fragment.setArguments(args);
        fragment.setPaymentCallback(callback);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
        // Logged before the URL check, so attempts with an empty URL are recorded too.
        PaymentLogger.getInstance().callPaymentPage();
        if (TextUtils.isEmpty(mPaymentUrl)) {
            if (mWebPayCallback != null) {
                mWebPayCallback.payError("web pay url is empty!");
            }
            dismissAllowingStateLoss();
        } else if (savedInstanceState == null) { // a recreated fragment's pay page runs already
            Intent intent = new Intent(getActivity(), XDWebPayCCTMainActivity.class);
            intent.putExtra(XDWebPayCCTMainActivity.EXTRA_ACTION, "action_directWebPay");
            intent.putExtra(XDWebPayCCTMainActivity.EXTRA_URL, mPaymentUrl);
            // Started from the fragment itself, so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(intent, XDWebPayCCTMainActivity.WEB_PAY_CCT_REQUEST_CODE);
        }
    }

    private void handleIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPaymentUrl = bundle.getString(EXTRA_PAYMENT_URL);
        }
    }

    public void setPaymentCallback(WebPayCallback callback) {
        this.mWebPayCallback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == XDWebPayCCTMainActivity.WEB_PAY_CCT_REQUEST_CODE) {
            // This flag is checked before the result code, so it wins even when resultCode is
            // RESULT_OK.
            if (data != null && data.getBooleanExtra(XDWebPayCCTMainActivity.NO_ACTIVITY_EXCEPTION, false)) {
                if (mWebPayCallback != null) {
                    mWebPayCallback.payError("unsupported Chrome Custom Tabs Service.");
                }
                dismissAllowingStateLoss();
                return;
            }

            if (resultCode == Activity.RESULT_OK) {
                // 直接返回的是最终处理结束页面URL链接
                if (data != null) {
                    onWebPaymentComplete(data.getStringExtra(XDWebPayCCTMainActivity.EXTRA_URL));
                } else {
                    if (mWebPayCallback != null) {
                        mWebPayCallback.payError("result data is empty.");
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (mWebPayCallback != null) {
                    mWebPayCallback.payCancel();
                }
            }
        } else {
            if (mWebPayCallback != null) {
                mWebPayCallback.payError("Invalid request code: " + requestCode);
            }
        }
        // Every path ends here. A result code other than OK or CANCELED dismisses without any
        // callback.
        dismissAllowingStateLoss();
    }

    private void onWebPaymentComplete(String redirectUrl) {
        if (redirectUrl != null) {
            Uri uri = Uri.parse(redirectUrl);
            // Fragment parameters are merged over the query ones, so a key present in both takes
            // the fragment's value: for example, query result=cancel with fragment result=success
            // yields "success".
            Bundle params = HttpUtils.parseUrlQueryString(uri.getQuery());
            params.putAll(HttpUtils.parseUrlQueryString(uri.getFragment()));
            // If the redirect URL has no "result" parameter, this is null, and the code falls
            // through to payError with "payment error result is null".
            String result = params.getString("result");
            if ("success".equals(result)) {
                if (mWebPayCallback != null) {
                    mWebPayCallback.payCompleted();
                }
            } else if ("cancel".equals(result)) {
                if (mWebPayCallback != null) {
                    mWebPayCallback.payCancel();
                }
            } else {
                if (mWebPayCallback != null) {
                    mWebPayCallback.payError("payment error result is " + result);
                }
            }
        } else {
            if (mWebPayCallback != null) {
                mWebPayCallback.payError("redirect url is empty.");
            }
        }
    }
}
