/*
 * Serializable, cloneable order description covering product, role, server, extra data, order
 * types and a promotion flag. clone rebuilds the object through the constructor, and toString
 * prints every field.
 */
package com.xd.intl.payment.entities;

import java.io.Serializable;

/** XDG order information used for generating payment order. */
public class XDGOrderInfo implements Cloneable, Serializable {

  public String orderId;
  public String productId;
  public String roleId;
  public String serverId;
  public String ext;
  public int orderType; // OrderType
  public int subOrderType; // SubOrderType
  public String gameOrderId;
  public boolean promotion;

  /**
   * Stores all nine arguments unchanged and checks none of them for null.
   */
  public XDGOrderInfo(
      String orderId,
      String productId,
      String roleId,
      String serverId,
      String ext,
      int orderType,
      int subOrderType,
      String gameOrderId,
      boolean promotion) {
    this.orderId = orderId;
    this.productId = productId;
    this.roleId = roleId;
    this.serverId = serverId;
    this.ext = ext;
    this.orderType = orderType;
    this.subOrderType = subOrderType;
    this.gameOrderId = gameOrderId;
    this.promotion = promotion;
  }

  @Override
  public Object clone() {
    // Uses the public constructor instead of super.clone, so the copy is shallow. Every reference
    // field is an immutable String, so sharing them is harmless. The declared return type is
    // Object, so callers must cast the result to XDGOrderInfo.
    XDGOrderInfo orderInfo =
        new XDGOrderInfo(
            orderId,
            productId,
            roleId,
            serverId,
            ext,
            orderType,
            subOrderType,
            gameOrderId,
            promotion);

    return orderInfo;
  }

  @Override
  public String toString() {
    // String fields are wrapped in single quotes while the ints and the boolean print bare, so a
    // null String appears as 'null'.
    return "XDGOrderInfo{"
        + "orderId='"
        + orderId
        + '\''
        + ", productId='"
        + productId
        + '\''
        + ", roleId='"
        + roleId
        + '\''
        + ", serverId='"
        + serverId
        + '\''
        + ", ext='"
        + ext
        + '\''
        + ", orderType="
        + orderType
        + ", subOrderType="
        + subOrderType
        + ", gameOrderId='"
        + gameOrderId
        + '\''
        + ", promotion="
        + promotion
        + '}';
  }
}
