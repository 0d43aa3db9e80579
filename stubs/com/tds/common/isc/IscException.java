package com.tds.common.isc;

/**
 * Stand-in for TapSDK's ISC failure: no such service or method, or the method threw.
 */
public class IscException extends Exception {
    public IscException(String message, Throwable cause) {
        super(message, cause);
    }
}
