package com.xd.intl.common.utils;

/**
 * The SDK's switches, which the game sets before init.
 */
public class EnvHelper {
    private static boolean logDebuggable = false;
    private static boolean releaseEnv = true;
    private static String targetCountryOrRegion = "";
    private static boolean agreementUIEnable = true;
    private static String configFileName = "XDConfig.json";

    public static boolean isLogDebuggable() {
        return logDebuggable;
    }

    public static void setLogDebuggable(boolean debuggable) {
        logDebuggable = debuggable;
    }

    public static boolean isReleaseEnv() {
        return releaseEnv;
    }

    public static String getTargetCountryOrRegion() {
        return targetCountryOrRegion;
    }

    public static void setTargetCountryOrRegion(String countryOrRegion) {
        targetCountryOrRegion = countryOrRegion;
    }

    public static boolean isAgreementUIEnable() {
        return agreementUIEnable;
    }

    public static void setAgreementUIEnable(boolean enable) {
        agreementUIEnable = enable;
    }

    public static String getConfigFileName() {
        return configFileName;
    }

    public static void updateConfigFileName(String fileName) {
        configFileName = fileName;
    }
}
