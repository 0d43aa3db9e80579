package com.xd.intl.payment.exceptions;

/**
 * A Google Play billing call that did not succeed, with the billing response code.
 */
public class PayFlowException extends RuntimeException {
    private final int resultCode;

    public PayFlowException(int resultCode, String debugMsg) {
        super(debugMsg);
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
