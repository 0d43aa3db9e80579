package com.xd.intl.payment.js;

/** A JavaScript accessor which facilitates the payment page to interact with XDG application. */
public abstract class XDGInlineWebPayJavascriptInterface {

  public abstract void showToast(String message);

  /**
   * The order arrives as one JSON string, and any parsing is left to the subclass.
   */
  public abstract void submitOrder(String jsonObjectStr);
}
