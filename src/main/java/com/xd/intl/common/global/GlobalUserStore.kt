package com.xd.intl.common.global

import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.SP

/**
 * The logged-in user and the token, kept across launches.
 */
object GlobalUserStore {
    private const val SP_NAME = "xd_global_user_store"
    private const val KEY_USER = "key_current_user"
    private const val KEY_TOKEN = "key_current_token"

    var currentXDUser: XDGUser? = null
        private set
    var currentAccessToken: XDAccessToken? = null
        private set

    /**
     * Loads the user and the token saved by an earlier launch.
     */
    fun init() {
        val sp = SP.getSP(SP_NAME)
        currentXDUser = GsonUtils.json2Obj(sp.getString(KEY_USER, null), XDGUser::class.java)
        currentAccessToken = GsonUtils.json2Obj(sp.getString(KEY_TOKEN, null), XDAccessToken::class.java)
    }

    fun saveXDUser(user: XDGUser?) {
        currentXDUser = user
        SP.getSP(SP_NAME).putString(KEY_USER, GsonUtils.obj2Json(user))
    }

    fun saveAccessToken(token: XDAccessToken?) {
        currentAccessToken = token
        SP.getSP(SP_NAME).putString(KEY_TOKEN, GsonUtils.obj2Json(token))
    }

    /**
     * Forgets the token, so the next launch finds no login to resume.
     */
    fun clearToken() {
        currentAccessToken = null
        SP.getSP(SP_NAME).remove(KEY_TOKEN)
    }

    fun logout() {
        currentXDUser = null
        currentAccessToken = null
        SP.getSP(SP_NAME).clear()
    }
}
