package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for Alipay's SDK pay task (com.alipay.sdk.app.PayTask), which no registry serves. Compile-only: it lets
 * the CN pay code build; paying through Alipay is not here and fails as an SDK error would.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        throw new UnsupportedOperationException("Alipay's SDK is not in this build");
    }
}
