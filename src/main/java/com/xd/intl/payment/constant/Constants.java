/*
 * Shared constants for the payment module, grouped by nested class: response codes, payment and
 * order types, order statuses, channels, SKU types, platforms, and names used for networking and
 * the web bridge.
 */
package com.xd.intl.payment.constant;

public class Constants {
    public static final String RETROFIT_NAME_OF_OSS = "xdg_oss_retrofit";

    public static class API {
        public final static String OSS_WEB_SCHEME_BASE_URL = "https://website.cdn.example/";
    }

    /**
     * Zero is success and negative values are errors. Positive values are outcomes that are
     * neither, such as a user cancel or a purchase still processing.
     */
    public static class PaymentResponseCode {
        public final static int OK = 0;
        public final static int ERROR = -1;
        public final static int NETWORK_ERROR = -2;
        public final static int ORDER_ERROR = -3;
        public final static int PURCHASE_FATAL_ERROR = -4;

        public final static int USER_CANCEL = 1;
        public final static int PURCHASE_PROCESSING = 2;
        public final static int PURCHASE_LOST = 3;
    }

    /**
     * TYPE_APP is the field initializer for CheckPayParams.paymentType.
     */
    public static class PaymentType {
        public final static int TYPE_APP = 0;
        public final static int TYPE_WEB = 1;
    }

    /**
     * Two separate numbering schemes share this class, and their values overlap: STATUS_CREATED
     * and FINISH are both 1. A value only has meaning against its own scheme.
     */
    public static class OrderStatus {
        // 已完成
        public final static int STATUS_SUCCESS = 0;
        // 已创建
        public final static int STATUS_CREATED = 1;
        // 待支付
        public final static int STATUS_WAITING_PAYMENT = 2;
        // 失败
        public final static int STATUS_FAILED = 3;
        // 已取消
        public final static int STATUS_CANCELED = 4;

        public static int FINISH = 1;
        public static int PROCESSING = 0;
        public static int SUCCESS = 2;
    }

    public static class PurchasePrepareStage {
        public static int START = 0;
        public static int END = 1;
    }

    public static class PayChannel {
        public final static String CHANNEL_GOOGLE_PLAY = "Google Play";
        public final static String CHANNEL_OFFICIAL = "Official";
    }

    public static class PayChannelType {
        public final static int CHANNEL_TYPE_GOOGLE_PAY = 2;
        public final static int CHANNEL_TYPE_WECHAT = 3;
        public final static int CHANNEL_TYPE_ALIPAY = 4;
    }

    public static class SkuType {
        public final static String TYPE_INAPP = "inapp";
        public final static String TYPE_SUBS = "subs";
    }

    public static class PLATFORM {
        public final static int IOS = 1;
        public final static int ANDROID = 2;
        public final static int WEB = 3;
    }

    public static class Bridge {
        public final static String BRIDGE_NAME = "XDWebInterface";
    }

    public static class RepaymentStatus {
        public final static int REFUND = 1;
        public final static int SUPPLYING = 5;
    }

    /**
     * TYPE_ and SUB_TYPE_ values are separate dimensions that both start at 0, so compare each
     * only with its own group.
     */
    public static class OrderType {
        public final static int TYPE_NORMAL = 0;
        public final static int TYPE_REFUND = 1;
        public final static int TYPE_REPLENISHMENT_ORDER = 3;

        public final static int SUB_TYPE_NORMAL = 0;
        public final static int SUB_TYPE_LOST = 1;
    }
}
