package com.taptap.sdk;

/**
 * Stand-in for TapTap's login error (TapTap's SDK, not to be had here).
 */
public class AccountGlobalError {
    private final String message;

    public AccountGlobalError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
