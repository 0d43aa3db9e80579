/*
 * Wraps the Alipay SDK so callers can pick sandbox or online mode and check for the SDK. Any
 * Throwable is logged as a warning and not rethrown.
 */
package com.xd.intl.payment.utils

import com.alipay.sdk.app.EnvUtils
import com.xd.intl.common.utils.TDSLogger

object AlipayApiHelper {
    @JvmStatic
    fun setEnv(isSandbox: Boolean) {
        try {
            EnvUtils.setEnv(if (isSandbox) EnvUtils.EnvEnum.SANDBOX else EnvUtils.EnvEnum.ONLINE)
        } catch (err: Throwable) {
            TDSLogger.w("setEnv error: ${err.message}")
        }
    }

    @JvmStatic
    fun isAlipayEnable(): Boolean {
        return try {
            // Class.forName throws rather than returning null when the class is absent, so the
            // catch produces false.
            Class.forName("com.alipay.sdk.app.PayTask") != null
        } catch (err: Throwable) {
            TDSLogger.w("check alipay env error: $err")
            false
        }
    }
}
