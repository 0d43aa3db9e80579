/*
 * Serializable result of a payment check: environment code, pay URL and trade numbers.
 */
package com.xd.intl.payment.entities;

import java.io.Serializable;

public class CheckPayResult implements Serializable {

    public int paymentEnvCode;

    public String payUrl;

    public String tradeNo;

    public String outTradNo;
}
