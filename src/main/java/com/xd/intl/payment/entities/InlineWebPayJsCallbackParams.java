package com.xd.intl.payment.entities;

/**
 * Gson fills these fields by name, so each field name must match its JSON key.
 */
public class InlineWebPayJsCallbackParams {
    // 商品 SKU
    public String productSkuCode;
    // 商品金额
    public String price;
    // 商品微单位金额
    public String priceAmountMicros;
    // 支付渠道类型
    public int channelType;
    // 支付子渠道 Code
    public String subChannelCode;
    // 地区
    public String region;
    // 货币
    public String currency;
}
