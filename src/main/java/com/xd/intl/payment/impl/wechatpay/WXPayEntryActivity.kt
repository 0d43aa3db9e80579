/*
 * Receives the result of a WeChat payment when WeChat returns to the app and relays it to the pay
 * task over a named local broadcast channel. onCreate builds an API instance from the configured
 * app id and hands it the launching intent, and onNewIntent does the same for later intents, so
 * the SDK can call back onResp. onResp turns the error code into one of the result constants below
 * and then closes the activity. While the activity lives, a system broadcast receiver registers
 * the app id again, and onDestroy removes that receiver.
 */
package com.xd.intl.payment.impl.wechatpay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.utils.XDConfigManager

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    companion object {
        /**
         * The pay task's receiver matches SUCCESS and CANCEL by value and treats any other value
         * as a failure.
         */
        const val RESULT_ACTION_SUCCESS = 1
        const val RESULT_ACTION_CANCEL = -2
        const val RESULT_ACTION_FAILED = -1
        /**
         * Both this activity and WechatPayTaskImpl look up the same broadcast manager by this
         * name.
         */
        const val WX_BROAD_CAST_NAME = "broad_cast_wechat"
    }

    private var wxApi: IWXAPI? = null
    private var wxBroadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the config or its WeChat section is missing; it is passed on unchecked.
        val wxAppId = XDConfigManager.getInstance().getXdConfig()?.weChatConfig?.appId
        // A failure here is only logged, so this call broadcasts no result.
        try {
            wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true)
            wxApi?.handleIntent(intent, this)
        } catch (e: Exception) {
            TDSLogger.e("wxApi handleIntent exception: ${e.message}")
        }

        wxBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                try {
                    wxApi?.registerApp(wxAppId)
                } catch (e: Exception) {
                    TDSLogger.e("onReceive WeChat refresh wxapp action and registerApp error: ${e.message}")
                }
            }
        }
        // Registered on every create, so it must stay paired with the unregister in onDestroy.
        registerReceiver(wxBroadcastReceiver, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls see it rather than the launching one.
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    // 微信发送的请求将回调到onReq方法
    override fun onReq(baseReq: BaseReq?) {
    }

    // 发送到微信请求的响应结果将回调到 onResp 方法
    override fun onResp(baseResp: BaseResp?) {
        TDSLogger.i("wechat pay onResp type: ${baseResp?.type}, errCode: ${baseResp?.errCode}")

        // Only responses of type 5 are broadcast; any other response still closes the activity
        // below without telling the pay task.
        if (baseResp?.type == 5) {
            val broadCastManager = SimpleLocalBroadcastManager.getBroadCastManager(WX_BROAD_CAST_NAME)
            when (baseResp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    broadCastManager.sendBroadcast(RESULT_ACTION_SUCCESS)
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    broadCastManager.sendBroadcast(RESULT_ACTION_CANCEL)
                }
                else -> {
                    // Put under the key "msg", which the pay task's receiver reads back as its
                    // error text.
                    val errMsg = mapOf("msg" to baseResp.errStr)
                    broadCastManager.sendBroadcast(RESULT_ACTION_FAILED, errMsg)
                }
            }
        }

        // Zero animation ids hide the transition, and finish runs after every response, broadcast
        // or not.
        overridePendingTransition(0, 0)
        finish()
    }

    override fun onDestroy() {
        wxBroadcastReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }
}
