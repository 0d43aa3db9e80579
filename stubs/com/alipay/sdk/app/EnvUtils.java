package com.alipay.sdk.app;

/**
 * Stand-in for Alipay's SDK environment switch (com.alipay.sdk.app.EnvUtils), which no registry serves.
 * Compile-only: it keeps the environment that the CN pay code sets.
 */
public class EnvUtils {
    public enum EnvEnum { ONLINE, SANDBOX }

    private static EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum env) {
        EnvUtils.env = env;
    }
}
