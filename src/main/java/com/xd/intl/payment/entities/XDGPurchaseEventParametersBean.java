package com.xd.intl.payment.entities;

/**
 * A completed purchase as the purchase event tracks it.
 */
public class XDGPurchaseEventParametersBean {
    private final String orderID;
    private final String productID;
    private final double revenue;
    private final String currency;
    private final String quantity;

    public XDGPurchaseEventParametersBean(String orderID, String productID, double revenue, String currency, String quantity) {
        this.orderID = orderID;
        this.productID = productID;
        this.revenue = revenue;
        this.currency = currency;
        this.quantity = quantity;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getProductID() {
        return productID;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }

    public String getQuantity() {
        return quantity;
    }
}
