/*
 * Result of PaymentService.uploadPayCertificate: a single boolean success flag, false unless it is
 * set.
 */
package com.xd.intl.payment.entities;

public class SubmitOrderResult {

  public boolean isSuccess;
}
