package com.alipay.sdk.app;

/**
 * Stand-in for Alipay's SDK environment switch (com.alipay.sdk.app.EnvUtils), which no registry serves: it keeps the
 * environment (online or Alipay's sandbox) that the CN pay code sets for the server's order.
 */
public class EnvUtils {
    public enum EnvEnum { ONLINE, SANDBOX }

    private static EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum env) {
        EnvUtils.env = env;
    }
}
