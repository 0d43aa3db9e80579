/*
 * Unchecked exception with no message or fields of its own.
 */
package com.xd.intl.payment.exceptions;

public class NoPaymentCallbackException extends RuntimeException {}
