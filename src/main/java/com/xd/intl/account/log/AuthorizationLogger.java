package com.xd.intl.account.log;

import com.xd.intl.common.utils.TDSLogger;

/**
 * The sign-ins' log lines, marked as the other sign-ins mark theirs.
 */
public class AuthorizationLogger {

    public static void i(String msg) {
        TDSLogger.i("[AuthorizationLogger] " + msg);
    }
}
