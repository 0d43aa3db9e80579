/*
 * Flattened copy of a billing Purchase that keeps the original alongside its fields. Builder reads
 * every field from the Purchase, and build passes them to the Builder constructor. empty() and the
 * no-argument constructor give an instance of nulls, zeros and false.
 */
package com.xd.intl.payment.entities;

import com.android.billingclient.api.Purchase;

public class PurchaseDetails {
    /**
     * The Purchase these fields came from, null for empty instances.
     */
    public Purchase originPurchase;

    public String orderId;
    public String packageName;
    public String productId;
    /**
     * Value of Purchase.getPurchaseTime, in milliseconds since the epoch.
     */
    public long purchaseTime;
    public String purchaseToken;
    public int purchaseState;
    public String developerPayload;
    public boolean isAcknowledged;
    public boolean isAutoRenewing;

    public PurchaseDetails() {}

    public static PurchaseDetails empty() {
        return new PurchaseDetails();
    }

    /**
     * Copies all ten builder fields, including the original Purchase.
     */
    public PurchaseDetails(Builder builder) {
        this.orderId = builder.orderId;
        this.packageName = builder.packageName;
        this.productId = builder.productId;
        this.purchaseTime = builder.purchaseTime;
        this.purchaseToken = builder.purchaseToken;
        this.purchaseState = builder.purchaseState;
        this.developerPayload = builder.developerPayload;
        this.isAcknowledged = builder.isAcknowledged;
        this.isAutoRenewing = builder.isAutoRenewing;
        this.originPurchase = builder.originPurchase;
    }

    public static class Builder {

        private Purchase originPurchase;

        private String orderId;
        private String packageName;
        private String productId;
        private long purchaseTime;
        private String purchaseToken;
        private int purchaseState;
        private String developerPayload;
        private boolean isAcknowledged;
        private boolean isAutoRenewing;

        /**
         * Reads everything from the Purchase at once, so originPurchase must not be null. Only the
         * first SKU is kept as productId: a purchase with several SKUs loses the rest, and an
         * empty list throws.
         */
        public Builder(Purchase originPurchase) {
            this.orderId = originPurchase.getOrderId();
            this.packageName = originPurchase.getPackageName();
            this.productId = originPurchase.getSkus().get(0);
            this.purchaseTime = originPurchase.getPurchaseTime();
            this.purchaseToken = originPurchase.getPurchaseToken();
            this.purchaseState = originPurchase.getPurchaseState();
            this.developerPayload = originPurchase.getDeveloperPayload();
            this.isAcknowledged = originPurchase.isAcknowledged();
            this.isAutoRenewing = originPurchase.isAutoRenewing();

            this.originPurchase = originPurchase;
        }

        /**
         * Can be called repeatedly, and each call returns a new instance with the same values.
         */
        public PurchaseDetails build() {
            return new PurchaseDetails(this);
        }
    }

    /**
     * Lists all ten fields, with originPurchase printed through its own toString.
     */
    @Override
    public String toString() {
        return "PurchaseDetails{" +
                "originPurchase=" + originPurchase +
                ", orderId='" + orderId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", productId='" + productId + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", purchaseState=" + purchaseState +
                ", developerPayload='" + developerPayload + '\'' +
                ", isAcknowledged=" + isAcknowledged +
                ", isAutoRenewing=" + isAutoRenewing +
                '}';
    }
}
