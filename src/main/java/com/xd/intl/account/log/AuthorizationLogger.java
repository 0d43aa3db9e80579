package com.xd.intl.account.log;

import com.xd.intl.common.utils.TDSLogger;

/**
 * The sign-ins' log: TDSLogger's, where the other sign-ins write "[AuthorizationLogger] " lines themselves.
 */
public class AuthorizationLogger {

    public static void i(String msg) {
        TDSLogger.i(msg);
    }
}
