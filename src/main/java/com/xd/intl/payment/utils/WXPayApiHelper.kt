/*
 * Keeps one shared WeChat API handle, built on first request from the configured app id and reused
 * afterwards. The pay check requires a non-empty app id, the SDK class on the classpath and WeChat
 * installed. Any Throwable during the checks is logged and reported as false.
 */
package com.xd.intl.payment.utils

import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.utils.XDConfigManager

class WXPayApiHelper {
    companion object {
        val instance: WXPayApiHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WXPayApiHelper()
        }
    }

    private var wxApi: IWXAPI? = null

    fun getWXApi(context: Context): IWXAPI? {
        // The first call creates the handle. Later calls return it, whatever their context or any
        // later config change.
        if (wxApi == null) {
            val appId = XDConfigManager.getInstance().xdConfig?.weChatConfig?.appId
            wxApi = WXAPIFactory.createWXAPI(context, appId)
        }
        return wxApi
    }

    fun isWXPayEnable(context: Context): Boolean {
        val appId = XDConfigManager.getInstance().xdConfig?.weChatConfig?.appId
        // Checked before getWXApi, so a missing app id never creates the cached handle on this
        // path.
        if (appId.isNullOrEmpty()) {
            return false
        }
        return try {
            Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory") != null
                    && getWXApi(context)?.isWXAppInstalled ?: false
        } catch (err: Throwable) {
            TDSLogger.w("check wechat pay env error: $err")
            false
        }
    }

    fun isWXAppInstalled(context: Context): Boolean {
        return try {
            getWXApi(context)?.isWXAppInstalled ?: false
        } catch (err: Throwable) {
            TDSLogger.w("check wechat installed error: $err")
            false
        }
    }
}
