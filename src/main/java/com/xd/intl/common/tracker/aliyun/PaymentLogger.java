/*
 * Builds and sends payment-flow tracking events tagged "sdkcharge" through a single shared
 * instance that holds the current flow. paymentStart opens a flow: it makes a new session id,
 * stores the product id, and sets platform, type and channel from the start type. The setters
 * later fill in trade numbers and the chosen channel. generateCloudLogProperties copies the
 * non-empty flow fields into every event. logEvent adds a log id and the event name, hands the set
 * to CloudLogHelper.logEvent and prints a console line that includes any "reason". paymentFailed
 * clears the product id and trade numbers. Platform, type and channel stay until the next
 * paymentStart or channel choice.
 */
package com.xd.intl.common.tracker.aliyun;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.TDSLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PaymentLogger {

    /**
     * Volatile so that the unlocked null check in getInstance sees a fully built instance.
     */
    private static volatile PaymentLogger INSTANCE = null;
    private static final String log_tag = "sdkcharge";

    /**
     * Double-checked lazy creation: the outer check avoids locking after the first call, and the
     * inner check stops two racing threads from both constructing.
     */
    public static PaymentLogger getInstance() {
        if (INSTANCE == null) {
            synchronized (PaymentLogger.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PaymentLogger();
                }
            }
        }
        return INSTANCE;
    }


    // sdk 全流程session id
    private String event_session_id = "";
    // 日志事件
    private final List<CloudLogProperties> propertiesList = new ArrayList<>();
    // 支付平台
    private String paymentProcessPlatform = "";
    // 当前流程商品id
    private String paymentProcessProductId = "";
    // 当前流程交易码
    private String paymentProcessTradeNo = "";
    // 当前流程银行交易码
    private String paymentProcessBankTradeNo = "";
    // 当前流程选择支付的channel
    private String paymentProcessChannel = "";
    // 当前流程选择支付的type
    private String paymentProcessType = "";
    // 当前选择的支付地区
    private final String currentSelectedRegion;

    /**
     * The region is read once, at first getInstance. Because the instance is shared for the life
     * of the process, pick_country keeps that value afterwards. If no region info exists at that
     * moment, it is "".
     */
    private PaymentLogger() {
        XDGRegionInfo currentSelectedRegionInfo = CurrentSessionDataManager.getInstance().getCurSessionRegionInfo();
        if (currentSelectedRegionInfo != null) {
            currentSelectedRegion = currentSelectedRegionInfo.countryCode;
        } else {
            currentSelectedRegion = "";
        }
    }

    /**
     * The order matters. The session id, product id and platform fields are all set before
     * generateCloudLogProperties reads them, so the request event already carries them. For
     * example, paymentStart("p1", 0) sends product_id "p1" with pay_platform, pay_type and
     * pay_channel all "Google".
     */
    public void paymentStart(String productId, int paymentStartType) {
        // 每次支付开始事件时更新session id
        event_session_id = UUID.randomUUID().toString();
        if (EnvHelper.isLogDebuggable()) TDSLogger.d("loginStart call: " + event_session_id);
        this.paymentProcessProductId = productId;
        initPropertiesByPaymentStartType(paymentStartType);
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("product_id", paymentProcessProductId);
        logEvent("sdkcharge_request", logModel);
    }

    /**
     * The chosen channel is written only into this event. It does not change
     * paymentProcessChannel, which only setPaymentProcessChooseChannel and paymentStart update.
     */
    public void changePayChannel(String channel) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("product_id", paymentProcessProductId);
        // 所在国家 包
        logModel.set("pick_country", currentSelectedRegion);
        // 切换的支付渠道
        logModel.set("pick_channel", channel == null ? "" : channel);

        logEvent("sdkcharge_change_pay_channel", logModel);
    }

    public void createOrder() {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("product_id", paymentProcessProductId);
        // 所在国家 包
        logModel.set("pick_country", currentSelectedRegion);

        logEvent("sdkcharge_order_request", logModel);
    }

    /**
     * status and reason are stored as passed, with no null-to-empty conversion.
     */
    public void orderCreateFailed(String status, String reason) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("product_id", paymentProcessProductId);
        logModel.set("status", status);
        logModel.set("reason", reason);
        // 所在国家 包
        logModel.set("pick_country", currentSelectedRegion);

        logEvent("sdkcharge_order_create_fail", logModel);
    }

    public void orderCreateSuccess() {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("product_id", paymentProcessProductId);
        // 所在国家 包
        logModel.set("pick_country", currentSelectedRegion);

        logEvent("sdkcharge_order_create_success", logModel);
    }

    /**
     * Sends the same event name as createOrder, but takes the region, type and channel from the
     * arguments. pay_type and pay_channel are written after the shared fields from
     * generateCloudLogProperties were added.
     */
    public void logWebCreateOrder(String paymentType, String paymentChannel, String paymentRegion) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("product_id", paymentProcessProductId);
        // 所在国家 包
        logModel.set("pick_country", paymentRegion == null ? "" : paymentRegion);
        logModel.set("pay_type", paymentType == null ? "" : paymentType);
        logModel.set("pay_channel", paymentChannel == null ? "" : paymentChannel);

        logEvent("sdkcharge_order_request", logModel);
    }

    public void logWebOrderCreateSuccess(String paymentType, String paymentChannel, String paymentRegion) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("product_id", paymentProcessProductId);
        // 所在国家 包
        logModel.set("pick_country", paymentRegion == null ? "" : paymentRegion);
        logModel.set("pay_type", paymentType == null ? "" : paymentType);
        logModel.set("pay_channel", paymentChannel == null ? "" : paymentChannel);

        logEvent("sdkcharge_order_create_success", logModel);
    }

    /**
     * status is set to "" so that this event has the same field set as orderCreateFailed. The
     * error message goes under "reason", so logEvent echoes it to the console.
     */
    public void logWebOrderCreateFailed(String paymentType, String paymentChannel, String paymentRegion, String errorMessage) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("product_id", paymentProcessProductId);
        logModel.set("status", "");
        // 所在国家 包
        logModel.set("pick_country", paymentRegion == null ? "" : paymentRegion);
        logModel.set("pay_type", paymentType == null ? "" : paymentType);
        logModel.set("pay_channel", paymentChannel == null ? "" : paymentChannel);
        logModel.set("reason", errorMessage == null ? "" : errorMessage);

        logEvent("sdkcharge_order_create_fail", logModel);
    }

    /**
     * Marks the request for the payment page, with only the product id added to the shared fields.
     */
    public void callPaymentPage() {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("product_id", paymentProcessProductId);
        logEvent("sdkcharge_ask_pay_period", logModel);
    }

    /**
     * Records what the system resolved for the payment page. Each null level (resolveInfo,
     * activityInfo, applicationInfo) skips only its own fields, and the event is always sent, with
     * just the shared fields if resolveInfo is null.
     */
    public void callCCTPageInfo(ResolveInfo resolveInfo) {
        CloudLogProperties logModel = generateCloudLogProperties();
        // 存储resolveInfo信息分析
        if (resolveInfo != null) {
            logModel.set("resolve_info", resolveInfo.toString());
            // activity info
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo != null) {
                logModel.set("activity_info", activityInfo.toString());
                // activity name
                String activityName = activityInfo.name;
                logModel.set("activity_name", activityName == null ? "" : activityName);
                // activity package name
                String activityPackageName = activityInfo.packageName;
                logModel.set("activity_package_name", activityPackageName == null ? "" : activityPackageName);
                // app info
                ApplicationInfo appInfo = resolveInfo.activityInfo.applicationInfo;
                if (appInfo != null) {
                    logModel.set("app_info", appInfo.toString());
                    // app name
                    String appName = appInfo.name;
                    logModel.set("app_name", appName == null ? "" : appName);
                    // app package name
                    String appPackageName = appInfo.packageName;
                    logModel.set("app_package_name", appPackageName == null ? "" : appPackageName);
                }
                // Label loading uses the app's PackageManager. Any exception here only leaves
                // app_label_name out of the event.
                try {
                    // app label
                    CharSequence appLabelName = resolveInfo.loadLabel(LifeUtil.getApp().getPackageManager());
                    logModel.set("app_label_name", appLabelName == null ? "" : appLabelName.toString());
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
        logEvent("sdkcharge_ask_cct_page_info", logModel);
    }

    public void cancelByCreateDirectly() {
        CloudLogProperties logModel = generateCloudLogProperties();
        logEvent("sdkcharge_cancel_by_create_direct_from_scheme_page", logModel);
    }

    /**
     * The url is recorded so the failing address can be seen alongside the event; null becomes "".
     */
    public void cancelByNoActivityException(String url) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("url", url == null ? "" : url);
        logEvent("sdkcharge_cancel_by_no_cct_support_exception", logModel);
    }

    public void refreshByReceivedBroadcast(String url) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("extra_url", url == null ? "" : url);
        logEvent("sdkcharge_refresh_by_received_broadcast", logModel);
    }

    public void webPaymentCancelByResume() {
        CloudLogProperties logModel = generateCloudLogProperties();
        logEvent("sdkcharge_cct_pay_cancel_on_resume", logModel);
    }

    public void receivedWebSchemeData(String url) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("extra_url", url == null ? "" : url);
        logEvent("sdkcharge_cct_received_scheme_data", logModel);
    }

    public void clickWebPayBack() {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("product_id", paymentProcessProductId);
        logEvent("sdkcharge_click_back", logModel);
    }

    /**
     * Takes the trade numbers from flow state via the private getters, which turn null into "".
     */
    public void receivePurchaseToken() {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("product_id", paymentProcessProductId);
        logModel.set("order_id", getPaymentProcessTradeNo());
        logModel.set("payment_order_id", getPaymentProcessBankTradeNo());
        logEvent("sdkcharge_payment_issue", logModel);
    }

    /**
     * Unlike receivePurchaseToken, the ids come from the arguments rather than from stored flow
     * state, with null turned into "". The three consume methods below follow the same pattern.
     */
    public void uploadPurchaseToken(String productId, String orderId, String bankTradeId) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("product_id", productId == null ? "" : productId);
        logModel.set("order_id", orderId == null ? "" : orderId);
        logModel.set("payment_order_id", bankTradeId == null ? "" : bankTradeId);
        logEvent("sdkcharge_receipt_report", logModel);
    }

    public void uploadPurchaseTokenSuccess(String productId, String orderId, String bankTradeId) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("product_id", productId == null ? "" : productId);
        logModel.set("order_id", orderId == null ? "" : orderId);
        logModel.set("payment_order_id", bankTradeId == null ? "" : bankTradeId);
        logEvent("sdkcharge_payment_upload_success", logModel);
    }

    public void uploadPurchaseTokenFailed(String productId, String orderId, String bankTradeId, String status, String reason) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("product_id", productId == null ? "" : productId);
        logModel.set("order_id", orderId == null ? "" : orderId);
        logModel.set("payment_order_id", bankTradeId == null ? "" : bankTradeId);
        // status and reason are stored as passed, with no null handling.
        logModel.set("status", status);
        logModel.set("reason", reason);
        logEvent("sdkcharge_payment_upload_fail", logModel);
    }

    public void startConsumePurchase(String productId, String orderId, String bankTradeId) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("product_id", productId == null ? "" : productId);
        logModel.set("order_id", orderId == null ? "" : orderId);
        logModel.set("payment_order_id", bankTradeId == null ? "" : bankTradeId);
        logEvent("sdkcharge_payment_consume_start", logModel);
    }

    public void consumePurchaseSuccess(String productId, String orderId, String bankTradeId) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("product_id", productId == null ? "" : productId);
        logModel.set("order_id", orderId == null ? "" : orderId);
        logModel.set("payment_order_id", bankTradeId == null ? "" : bankTradeId);
        logEvent("sdkcharge_payment_consume_success", logModel);
    }

    public void consumePurchaseFailed(String productId, String orderId, String bankTradeId, String reason) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("product_id", productId == null ? "" : productId);
        logModel.set("order_id", orderId == null ? "" : orderId);
        logModel.set("payment_order_id", bankTradeId == null ? "" : bankTradeId);
        logModel.set("reason", reason == null ? "" : reason);
        logEvent("sdkcharge_payment_consume_fail", logModel);
    }

    /**
     * Does not reset flow state, so the product id and trade numbers remain until paymentFailed or
     * the next paymentStart.
     */
    public void paymentComplete() {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("product_id", paymentProcessProductId);
        logEvent("sdkcharge_done", logModel);
    }

    public void paymentFailed(String status, String reason) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("product_id", paymentProcessProductId);
        logModel.set("order_id", getPaymentProcessTradeNo());
        logModel.set("payment_order_id", getPaymentProcessBankTradeNo());
        logModel.set("status", status);
        logModel.set("reason", reason);
        logEvent("sdkcharge_fail", logModel);
        // Reset runs after sending, so the failure event still carries the product id and both
        // trade numbers.
        resetProcessValue();
    }

    /**
     * The event name has no "sdkcharge" prefix, but the tag and session fields are still added.
     * beanList is stored as given.
     */
    public void trackMismatchTransaction(String beanList) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("beanList", beanList);
        logEvent("mismatch_transaction", logModel);
    }

    /**
     * Returns "" until the first paymentStart.
     */
    public String getEvent_session_id() {
        return event_session_id;
    }

    public void setPaymentProcessTradeNo(String currentPaymentProcessTradeNo) {
        this.paymentProcessTradeNo = currentPaymentProcessTradeNo;
    }

    public void setPaymentProcessBankTradeNo(String currentPaymentProcessBankTradeNo) {
        this.paymentProcessBankTradeNo = currentPaymentProcessBankTradeNo;
    }

    /**
     * A null choice becomes "". The same value is stored as both type and channel, so later events
     * carry it in pay_type and pay_channel. An empty value makes generateCloudLogProperties omit
     * both.
     */
    public void setPaymentProcessChooseChannel(String paymentProcessChooseChannel) {
        if (EnvHelper.isLogDebuggable()) TDSLogger.d("setPaymentProcessChooseChannel --> " + paymentProcessChooseChannel);
        paymentProcessType = paymentProcessChooseChannel == null ? "" : paymentProcessChooseChannel;
        // channel类型即为当前选择的channel
        paymentProcessChannel = paymentProcessType;
    }

    /**
     * Turns null, which setPaymentProcessTradeNo allows, into "" for event fields.
     */
    private String getPaymentProcessTradeNo() {
        return paymentProcessTradeNo == null ? "" : paymentProcessTradeNo;
    }

    private String getPaymentProcessBankTradeNo() {
        return paymentProcessBankTradeNo == null ? "" : paymentProcessBankTradeNo;
    }

    /**
     * Clears only the product id and trade numbers. Platform, type and channel are left for the
     * next paymentStart to overwrite.
     */
    private void resetProcessValue() {
        paymentProcessProductId = "";
        paymentProcessTradeNo = "";
        paymentProcessBankTradeNo = "";
    }

    private void logEvent(String eventName, CloudLogProperties logModel) {
        // The log id joins the session id, event name and current milliseconds with no separator.
        logModel.set("logid", event_session_id + eventName + System.currentTimeMillis());
        logModel.set("name", eventName);
        CloudLogHelper.logEvent(logModel);
        // 打印日志辅助定位问题
        StringBuilder finalMessage = new StringBuilder("send log event : " + eventName);
        try {
            // Echoes the "reason" key, which the failure methods here set. The console line relies
            // on that key being set. Read errors are swallowed so the event name still prints.
            String reason = logModel.getString("reason");
            if (!TextUtils.isEmpty(reason)) {
                finalMessage.append(", reason: ").append(reason);
            }
        } catch (Exception e) {
            // do nothing
        }

        TDSLogger.i(finalMessage.toString());
    }


    private CloudLogProperties generateCloudLogProperties() {
        CloudLogProperties propertiesModel = new CloudLogProperties();
        propertiesModel.set("tag", log_tag);
        propertiesModel.set("event_session_id", event_session_id);
        // Empty flow fields are left out rather than sent as "". For example, after paymentStart
        // with type 1, only pay_platform "Web" is added until a channel is chosen.
        if (!TextUtils.isEmpty(paymentProcessPlatform)) {
            propertiesModel.set("pay_platform", paymentProcessPlatform);
        }
        if (!TextUtils.isEmpty(paymentProcessType)) {
            propertiesModel.set("pay_type", paymentProcessType);
        }
        // pay_channel is written when paymentProcessType is non-empty.
        if (!TextUtils.isEmpty(paymentProcessType)) {
            propertiesModel.set("pay_channel", paymentProcessChannel);
        }
        return propertiesModel;
    }

    // 0: Google, 1: Web, 2: NativePay
    private void initPropertiesByPaymentStartType(int paymentStartType) {
        // Type 0 sets all three fields to "Google". Types 1 and 2 set only the platform and clear
        // type and channel, so a choice from an earlier flow does not appear in the new flow's
        // events. Any other value clears all three fields.
        if (paymentStartType == 0) {
            paymentProcessPlatform = "Google";
            paymentProcessType = "Google";
            paymentProcessChannel = "Google";
        } else if (paymentStartType == 1) {
            paymentProcessPlatform = "Web";
            paymentProcessType = "";
            paymentProcessChannel = "";
        } else if (paymentStartType == 2) {
            paymentProcessPlatform = "NativePay";
            paymentProcessType = "";
            paymentProcessChannel = "";
        } else {
            paymentProcessPlatform = "";
            paymentProcessType = "";
            paymentProcessChannel = "";
        }
    }
}
