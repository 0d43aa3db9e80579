package com.tds.common.net.util;

/**
 * Stand-in for TapSDK's host replacement: the setting tds.host.replace, "host=replacement" pairs split by
 * commas (such as "https://api-global.example=http://127.0.0.1:8080"), points a host at another one.
 */
public class HostReplaceUtil {
    private static final HostReplaceUtil INSTANCE = new HostReplaceUtil();

    public static HostReplaceUtil getInstance() {
        return INSTANCE;
    }

    public String getReplacedHost(String host) {
        for (String pair : System.getProperty("tds.host.replace", "").split(",")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && parts[0].trim().equals(host)) {
                return parts[1].trim();
            }
        }
        return host;
    }
}
