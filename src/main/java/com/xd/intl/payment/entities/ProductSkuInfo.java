package com.xd.intl.payment.entities;

import java.io.Serializable;

/**
 * Prices stay strings as received. Serializable, so field names fix its serialized form.
 */
public class ProductSkuInfo implements Serializable {

    // 商品SKU CODE
    public String productSkuCode;
    // 销售价
    public String salePrice;
    // 货币
    public String currency;
    // 商品渠道code
    public String channelSkuCode;
    // 商品描述
    public String desc;
    // 商品原价
    public String costPrice;
    // 商品名
    public String productSkuName;
    // 商品的国家
    public String region;
}
