/*
 * Lazily created singleton that keeps the user's last inline web pay selection as a JSON string in
 * the SP store named SP_CONFIG_NAME. It parses that string back into InlineWebPayJsCallbackParams.
 */
package com.xd.intl.payment.entities;

import com.google.gson.Gson;
import com.xd.intl.common.utils.SP;

/**
 * 用于管理 WebView 内购的一些临时配置
 */
public class InlineWebPayConfig {

    private static InlineWebPayConfig INSTANCE;
    public final static String SP_KEY_INLINE_WEB_PAY_PRE_PARAMS = "sp_key_inline_web_pay_pre_params";
    private final static String SP_CONFIG_NAME = "xd_intl_sp_inline_web_pay_name";
    private final SP mSP;

    private InlineWebPayConfig() {
        mSP = SP.getSP(SP_CONFIG_NAME);
    }

    public static InlineWebPayConfig getInstance() {
        if (INSTANCE == null) {
            synchronized (InlineWebPayConfig.class) {
                if (INSTANCE == null) {
                    INSTANCE = new InlineWebPayConfig();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns null when nothing was saved, because Gson parses a null string to null. A stored
     * string that isn't valid JSON for the type makes Gson throw.
     */
    public InlineWebPayJsCallbackParams getPreParams() {
        return new Gson().fromJson(
                mSP.getString(SP_KEY_INLINE_WEB_PAY_PRE_PARAMS, null),
                InlineWebPayJsCallbackParams.class
        );
    }

    public void saveUserSelectedParams(String data) {
        mSP.putString(SP_KEY_INLINE_WEB_PAY_PRE_PARAMS, data);
    }

}
