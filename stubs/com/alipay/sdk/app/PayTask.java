package com.alipay.sdk.app;

import android.app.Activity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Alipay's SDK pay task (com.alipay.sdk.app.PayTask), which no registry serves. Alipay is a payment
 * service: nothing is paid here. payV2 takes the order string that the game's server signed and answers as Alipay does
 * when the player cancels the payment (resultStatus 6001); it keeps each order string in {@link #orders}.
 */
public class PayTask {
    /** The order strings handed to Alipay, in order. */
    public static final List<String> orders = new CopyOnWriteArrayList<>();

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        orders.add(orderInfo);
        return Map.of("resultStatus", "6001", "memo", "用户中途取消", "result", "");
    }
}
