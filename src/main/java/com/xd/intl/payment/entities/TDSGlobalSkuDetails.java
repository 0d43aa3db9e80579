package com.xd.intl.payment.entities;

import com.android.billingclient.api.SkuDetails;

/**
 * Snapshot of SkuDetails values taken when the Builder is constructed. The only public way to
 * create one is new Builder(details).build().
 */
public class TDSGlobalSkuDetails {

  //
  // Fields defines the data from SkuDetails
  //

  /** The product's text description. */
  public String description;
  /**
   * An ISO 8601 period value in "PnYnMnD" format to represent the free trial period for a
   * subscription (example, "P7D" for 7 days).
   */
  public String freeTrialPeriod;
  /** The product's icon image URL. */
  public String iconUrl;
  /**
   * Formatted introductory price of a subscription, including its currency sign, such as `¥3.00`.
   */
  public String introductoryPrice;
  /**
   * Introductory price of a subscription in micro-units, where 1,000,000 micro-units equal one
   * unit of the currency.
   */
  public long introductoryPriceAmountMicros;
  /**
   * The number of subscription billing periods for which the user will be given the introductory
   * price, such as 3 billing periods if the subscription period is one month.
   */
  public int introductoryPriceCycles;
  /** Raw JSON of sku details. */
  public String originJson;
  /** Formatted original price of the product, including its currency sign, such as `¥3.00`. */
  public String originPrice;
  /**
   * Original price of the product in micro-units, where 1,000,000 micro-units equal one unit of the
   * currency.
   */
  public long originPriceAmountMicors;
  /** Formatted price of the item, including its currency sign, such as `¥3.00`. */
  public String price;
  /** Price in micro-units, where 1,000,000 micro-units equal one unit of the currency. */
  public long priceAmountMicros;
  /** Price currency code, such as CNY. */
  public String priceCurrencyCode;
  /** Product identifier, taken from the sku. For example, "app_item". */
  public String productId;
  /**
   * An ISO 8601 period value in "PnYnMnD" format to represent the subscription period (example,
   * "P1M" for one month).
   */
  public String subscriptionPeroid;
  /** The product's title. */
  public String title;
  /**
   * Product type: one of
   *
   * <ul>
   *   <li>{@link com.android.billingclient.api.BillingClient.SkuType#INAPP}
   *   <li>{@link com.android.billingclient.api.BillingClient.SkuType#SUBS}
   * </ul>
   */
  public String type;

  /**
   * Not used by the Builder path, so only reflection can produce an instance with every field at
   * its default.
   */
  private TDSGlobalSkuDetails() {}

  /**
   * Copies every Builder field one to one. A field added to this class must also be added to
   * Builder and Builder(SkuDetails), or it stays null or zero.
   */
  private TDSGlobalSkuDetails(Builder builder) {
    this.description = builder.description;
    this.freeTrialPeriod = builder.freeTrialPeriod;
    this.iconUrl = builder.iconUrl;
    this.introductoryPrice = builder.introductoryPrice;
    this.introductoryPriceAmountMicros = builder.introductoryPriceAmountMicros;
    this.introductoryPriceCycles = builder.introductoryPriceCycles;
    this.originJson = builder.originJson;
    this.originPrice = builder.originPrice;
    this.originPriceAmountMicors = builder.originPriceAmountMicors;
    this.price = builder.price;
    this.priceAmountMicros = builder.priceAmountMicros;
    this.priceCurrencyCode = builder.priceCurrencyCode;
    this.productId = builder.productId;
    this.subscriptionPeroid = builder.subscriptionPeroid;
    this.title = builder.title;
    this.type = builder.type;
  }

  /**
   * The private no-arg constructor forces every builder to start from a SkuDetails. There are no
   * setters, so build() reproduces the source values unchanged.
   */
  public static class Builder {

    private String description;
    private String freeTrialPeriod;
    private String iconUrl;
    private String introductoryPrice;
    private long introductoryPriceAmountMicros;
    private int introductoryPriceCycles;
    private String originJson;
    private String originPrice;
    private long originPriceAmountMicors;
    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String productId;
    private String subscriptionPeroid;
    private String title;
    private String type;

    private Builder() {}

    /**
     * details is dereferenced at once, so it must not be null. The micros fields are longs:
     * 1,990,000 micros is 1.99 units of the currency.
     */
    public Builder(SkuDetails details) {
      this.description = details.getDescription();
      this.freeTrialPeriod = details.getFreeTrialPeriod();
      this.iconUrl = details.getIconUrl();
      this.introductoryPrice = details.getIntroductoryPrice();
      this.introductoryPriceAmountMicros = details.getIntroductoryPriceAmountMicros();
      this.introductoryPriceCycles = details.getIntroductoryPriceCycles();
      this.originJson = details.getOriginalJson();
      this.originPrice = details.getOriginalPrice();
      this.originPriceAmountMicors = details.getOriginalPriceAmountMicros();
      this.price = details.getPrice();
      this.priceAmountMicros = details.getPriceAmountMicros();
      this.priceCurrencyCode = details.getPriceCurrencyCode();
      // productId holds the SKU string itself.
      this.productId = details.getSku();
      this.subscriptionPeroid = details.getSubscriptionPeriod();
      this.title = details.getTitle();
      this.type = details.getType();
    }

    /**
     * Each call returns a new instance built from the same builder state.
     */
    public TDSGlobalSkuDetails build() {
      return new TDSGlobalSkuDetails(this);
    }
  }
}
