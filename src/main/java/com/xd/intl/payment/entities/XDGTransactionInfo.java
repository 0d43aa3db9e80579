/*
 * Snapshot of a purchase that the nested Builder copies field by field from a PurchaseDetails. The
 * Builder also keeps a reference to that source object. From outside the class, the source is
 * readable only through getOriginPurchaseDetails. A separate public field can hold replenishment
 * purchase details; this class never fills it.
 */
package com.xd.intl.payment.entities;

import java.io.Serializable;

/**
 * The object contains the data of a {@link PurchaseDetails} and related meta data like the details
 * of a replenishment purchase.
 */
public class XDGTransactionInfo implements Serializable {

  public String orderId;
  public String packageName;
  public String productId;
  public long purchaseTime;
  public String purchaseToken;
  public int purchaseState;
  public String developerPayload;
  public boolean acknowledged;
  public boolean autoRenewing;

  /** This is the original purchase, may not be the purchase that actually acknowledged. */
  private PurchaseDetails originPurchaseDetails;

  /**
   * There is no setter. The value is fixed by the Builder, or stays null when the no-argument
   * constructor is used.
   */
  public PurchaseDetails getOriginPurchaseDetails() {
    return originPurchaseDetails;
  }

  /** Contains replenished purchase details. */
  public PurchaseDetails replenishmentOrderPurchaseDetails;

  /**
   * Leaves every field at its default: null references, zero numbers and false flags, including a
   * null source purchase.
   */
  public XDGTransactionInfo() {}

  /**
   * Copies the builder's ten values. replenishmentOrderPurchaseDetails is not among them and stays
   * null until a caller assigns it.
   */
  public XDGTransactionInfo(Builder builder) {
    this.orderId = builder.orderId;
    this.packageName = builder.packageName;
    this.productId = builder.productId;
    this.purchaseTime = builder.purchaseTime;
    this.purchaseToken = builder.purchaseToken;
    this.purchaseState = builder.purchaseState;
    this.developerPayload = builder.developerPayload;
    this.acknowledged = builder.acknowledged;
    this.autoRenewing = builder.autoRenewing;
    this.originPurchaseDetails = builder.originPurchaseDetails;
  }

  /** Builder for {@link XDGTransactionInfo}. */
  public static class Builder {

    private String orderId;
    private String packageName;
    private String productId;
    private long purchaseTime;
    private String purchaseToken;
    private int purchaseState;
    private String developerPayload;
    private boolean acknowledged;
    private boolean autoRenewing;
    private PurchaseDetails originPurchaseDetails;

    /**
     * Reads the source's fields directly, so a null argument throws NullPointerException on the
     * first line. The source fields isAcknowledged and isAutoRenewing map to acknowledged and
     * autoRenewing.
     */
    public Builder(PurchaseDetails originPurchaseDetails) {
      this.orderId = originPurchaseDetails.orderId;
      this.packageName = originPurchaseDetails.packageName;
      this.productId = originPurchaseDetails.productId;
      this.purchaseTime = originPurchaseDetails.purchaseTime;
      this.purchaseToken = originPurchaseDetails.purchaseToken;
      this.purchaseState = originPurchaseDetails.purchaseState;
      this.developerPayload = originPurchaseDetails.developerPayload;
      this.acknowledged = originPurchaseDetails.isAcknowledged;
      this.autoRenewing = originPurchaseDetails.isAutoRenewing;
      this.originPurchaseDetails = originPurchaseDetails;
    }

    /**
     * Each call creates a new instance. Because the builder has no setters, every result reflects
     * the PurchaseDetails given to its constructor, and all results share that same source
     * reference.
     */
    public XDGTransactionInfo build() {
      return new XDGTransactionInfo(this);
    }
  }
}
