/*
 * Header names for log upload requests, carrying the API version and the raw body size.
 */
package com.xd.intl.account.log.constants;

public class CommonHeader {
    public static final String X_LOG_API_VERSION = "x-log-apiversion";
    public static final String X_LOG_BODYRAWSIZE = "x-log-bodyrawsize";
}
