/*
 * Drives the phone verification-code screens for login, bind and unbind. Each public method
 * validates or forwards its input and issues a request through TDSGlobalAccountComponent on the io
 * scheduler. The outcome is delivered on the Android main thread to the attached view through
 * NetRespObserver, whose listener maps each failure code to a tip, a toast, a switch to the web
 * risk step or a result callback. The only state is the nullable view reference: attachView must
 * be called before a request for the view to hear its result, and after detachView every callback
 * does nothing. A successful login verification chains a second request that loads the user
 * profile.
 */
package com.xd.intl.account.impl

import com.xd.intl.account.base.PhoneVerificationContract.PhoneVerificationPresenter
import com.xd.intl.account.base.PhoneVerificationContract.PhoneVerificationView
import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.bean.UnbindTypeBean
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.account.entity.VerificationReqParam
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.Res
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PhoneVerificationPresenterImpl : PhoneVerificationPresenter {

    /**
     * Server error codes that the failure handlers match against; any code not listed falls
     * through to a generic message built from the error's message or its code.
     */
    companion object {
        private const val ERROR_CODE_PHONE_FORMAT_ERROR = 40022
        private const val ERROR_CODE_RISK_ACCOUNT = 40024
        private const val ERROR_CODE_SLIDE_VERIFY_ERROR = 40025
        private const val ERROR_CODE_FREQUENT_REQUEST = 42901
        private const val ERROR_CODE_FREQUENT_SIGN_IN = 42900
        private const val ERROR_CODE_VERIFY_ERROR = 40114
    }

    /**
     * Set only between attachView and detachView; every access goes through ?. so responses
     * arriving after detach are dropped instead of throwing.
     */
    private var mView: PhoneVerificationView? = null

    fun attachView(view: PhoneVerificationView) {
        mView = view
    }

    fun detachView() {
        mView = null
    }

    /**
     * Sends a code only if checkPhoneNumber accepts the number; otherwise the view shows a format
     * tip and no request is made. When isBindProcess is true, every LoginLogger call is skipped,
     * so bind attempts do not touch login statistics.
     */
    override fun sendCode4LoginOrBindProcess(
        phoneNumber: String,
        areaCode: String?,
        sig: String?,
        isBindProcess: Boolean
    ) {
        if (checkPhoneNumber(phoneNumber)) {
            if (!isBindProcess) {
                // The attempt is counted and the number recorded before the request goes out, so
                // the count includes sends that later fail.
                LoginLogger.getInstance().increaseCodeSendCount()
                LoginLogger.getInstance().setPhoneNumber(phoneNumber)
            }
            mView?.showLoading()
            // A null area code falls back to "86"; an empty string is passed through unchanged.
            val verificationReqParam = VerificationReqParam(phoneNumber, areaCode ?: "86")
            // A null or empty sig yields no extra header; otherwise it is sent as the
            // Risk-Authenticate-Sig header.
            val requestHeader = if (sig.isNullOrEmpty()) {
                emptyMap<String, String>()
            } else {
                mapOf("Risk-Authenticate-Sig" to sig)
            }
            // Work runs on the io scheduler and results are observed on the main thread, so the
            // listener methods can call the view directly.
            TDSGlobalAccountComponent.INSTANCE
                .sendVerificationCode(verificationReqParam, requestHeader)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    NetRespObserver(
                        object : OnNetReqResultListener<CodeSendResult> {
                            override fun onSuccess(t: CodeSendResult) {
                                mView?.hideLoading()
                                if (!isBindProcess) {
                                    LoginLogger.getInstance().codeSendSuccess()
                                }
                                // The CodeSendResult is handed to the view unchanged to open the
                                // code-entry step.
                                mView?.showStepInputVerificationCodeView(t)
                            }

                            override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                                mView?.hideLoading()
                                if (!isBindProcess) {
                                    // The logger always receives a non-null reason: the server
                                    // message, or "unknown error: " followed by the code, e.g.
                                    // "unknown error: 500".
                                    LoginLogger.getInstance()
                                        .codeSendFailed(xdgError.message ?: "unknown error: ${xdgError.code}")
                                }
                                // A network failure gets a fixed toast, and a server-side format
                                // error reuses the phone-format tip. Risk or slide-verify codes
                                // route to the web risk step, and anything else is toasted with
                                // the server message.
                                when (xdgError.code) {
                                    NetRespObserver.BAD_NETWORK_ERROR_CODE -> {
                                        mView?.showToast("发送失败")
                                    }
                                    ERROR_CODE_PHONE_FORMAT_ERROR -> {
                                        mView?.showPhoneNumberFormatErrorTips(xdgError.message ?: "手机号格式错误")
                                    }
                                    // Both risk-account and slide-verify failures lead to the same
                                    // web risk view, and no message is shown.
                                    ERROR_CODE_RISK_ACCOUNT, ERROR_CODE_SLIDE_VERIFY_ERROR -> {
                                        mView?.showStepWebRiskView()
                                    }
                                    ERROR_CODE_FREQUENT_REQUEST -> {
                                        mView?.showToast(xdgError.message ?: "请求频繁，请稍后尝试")
                                    }
                                    else -> {
                                        mView?.showToast(xdgError.message ?: "Unknown error: ${xdgError.code}")
                                    }
                                }
                            }
                        }
                    )
                )
        }
    }

    /**
     * Requests a code through sendVerificationCode4BindProcess, sending only the optional
     * signature header, with no phone number and no LoginLogger events.
     */
    override fun sendCode4UnbindProcess(areaCode: String?, sig: String?) {
        mView?.showLoading()
        val requestHeader = if (sig.isNullOrEmpty()) {
            emptyMap<String, String>()
        } else {
            mapOf("Risk-Authenticate-Sig" to sig)
        }
        TDSGlobalAccountComponent.INSTANCE
            .sendVerificationCode4BindProcess(requestHeader)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                NetRespObserver(object : OnNetReqResultListener<CodeSendResult> {
                    override fun onSuccess(t: CodeSendResult) {
                        mView?.hideLoading()
                        mView?.showStepInputVerificationCodeView(t)
                    }

                    override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                        mView?.hideLoading()
                        // Unlike the login path, non-risk failures appear as verification tips. A
                        // network failure uses the localized tds_network_error_safe_retry string
                        // instead of the server message.
                        when (xdgError.code) {
                            ERROR_CODE_RISK_ACCOUNT, ERROR_CODE_SLIDE_VERIFY_ERROR -> {
                                mView?.showStepWebRiskView()
                            }
                            else -> {
                                val errMsg = if (xdgError.code == NetRespObserver.BAD_NETWORK_ERROR_CODE) {
                                    Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
                                } else {
                                    xdgError.message ?: "unknown error: ${xdgError.code}"
                                }
                                mView?.showVerificationErrorTips(errMsg)
                            }
                        }
                    }
                })
            )
    }

    /**
     * Counts a verify attempt, then signs in with the token together with the logger's current
     * event session id.
     */
    override fun checkVerifyCode4LoginProcess(phoneSignInToken: SignInToken) {
        LoginLogger.getInstance().increaseCodeVerifyCount()
        mView?.showLoading()
        TDSGlobalAccountComponent.INSTANCE
            .signIn(phoneSignInToken, LoginLogger.getInstance().getEventSessionId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                NetRespObserver(object : OnNetReqResultListener<XDAccessToken> {
                    override fun onSuccess(t: XDAccessToken) {
                        mView?.hideLoading()
                        LoginLogger.getInstance().codeVerifySuccess()
                        // The token is stored before getUserInfo is issued. Loading ends here, and
                        // the view hears of the sign-in only through sendSignInResult from that
                        // second request.
                        GlobalUserStore.saveAccessToken(t)
                        getUserInfo()
                    }

                    override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                        mView?.hideLoading()
                        LoginLogger.getInstance().codeVerifyFailed(xdgError.message ?: "unknown error: ${xdgError.code}")
                        // Wrong-code and too-frequent sign-in failures stay on the code screen as
                        // tips. Other errors become a toast, with network failures using the
                        // localized retry string.
                        when (xdgError.code) {
                            ERROR_CODE_VERIFY_ERROR -> {
                                mView?.showVerificationErrorTips(xdgError.message ?: "验证码错误")
                            }
                            ERROR_CODE_FREQUENT_SIGN_IN -> {
                                mView?.showVerificationErrorTips(xdgError.message ?: "登录频繁，请稍后尝试")
                            }
                            else -> {
                                val errMsg = if (xdgError.code == NetRespObserver.BAD_NETWORK_ERROR_CODE) {
                                    Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
                                } else {
                                    xdgError.message ?: "unknown error: ${xdgError.code}"
                                }
                                mView?.showToast(errMsg)
                            }
                        }
                    }
                })
            )
    }

    /**
     * Dispatches on isBind; both branches report success through onBindProcessResultCall with a
     * null error.
     */
    override fun checkVerifyCode4BindOrUnbindProcess(phoneSignInToken: SignInToken, isBind: Boolean) {
        if (isBind) {
            bindProcess(phoneSignInToken)
        } else {
            unbindProcess(phoneSignInToken)
        }
    }

    /**
     * A wrong-code failure keeps the user on the code screen with a tip. Any other failure sends
     * the view back to phone-number entry and toasts the reason.
     */
    private fun bindProcess(phoneSignInToken: SignInToken) {
        TDSGlobalAccountComponent.INSTANCE.bind(phoneSignInToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                NetRespObserver(object : OnNetReqResultListener<BindStatusBean> {
                    override fun onSuccess(t: BindStatusBean) {
                        mView?.hideLoading()
                        mView?.onBindProcessResultCall(t, null)
                    }

                    override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                        mView?.hideLoading()
                        if (xdgError.code == ERROR_CODE_VERIFY_ERROR) {
                            mView?.showVerificationErrorTips(xdgError.message ?: "验证码错误")
                        } else {
                            // The step change happens before the toast, whether or not the failure
                            // was a network error.
                            mView?.showStepInputPhoneNumViewWhenVerifyCodeError()
                            val errMsg = if (xdgError.code == NetRespObserver.BAD_NETWORK_ERROR_CODE) {
                                Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry")
                            } else {
                                xdgError.message ?: "unknown error: ${xdgError.code}"
                            }
                            mView?.showToast(errMsg)
                        }
                    }
                })
            )
    }

    /**
     * Unbinding sends only the token's loginType and secret, wrapped in an UnbindTypeBean.
     */
    private fun unbindProcess(phoneSignInToken: SignInToken) {
        mView?.showLoading()
        TDSGlobalAccountComponent.INSTANCE.unBind(UnbindTypeBean(phoneSignInToken.loginType, phoneSignInToken.secret))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                NetRespObserver(object : OnNetReqResultListener<BindStatusBean> {
                    override fun onSuccess(t: BindStatusBean) {
                        mView?.hideLoading()
                        mView?.onBindProcessResultCall(t, null)
                    }

                    override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                        mView?.hideLoading()
                        if (xdgError.code == ERROR_CODE_VERIFY_ERROR) {
                            mView?.showVerificationErrorTips(xdgError.message ?: "验证码错误")
                        } else {
                            // Failures other than a wrong code are reported through the same
                            // result callback as success, with a null status and the error, so the
                            // view decides how to react.
                            mView?.onBindProcessResultCall(null, xdgError)
                        }
                    }
                })
            )
    }

    /**
     * Second step of a login: the outcome goes to sendSignInResult with the other argument null,
     * so the view receives exactly one of user or error.
     */
    private fun getUserInfo() {
        TDSGlobalAccountComponent.INSTANCE.getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                NetRespObserver(object : OnNetReqResultListener<XDGUser> {
                    override fun onSuccess(t: XDGUser) {
                        mView?.sendSignInResult(t, null)
                    }

                    override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                        mView?.sendSignInResult(null, xdgError)
                    }
                })
            )
    }

    /**
     * Accepts only an 11-character string starting with "1". The characters are not checked to be
     * digits, so "1abcdefghij" passes. On rejection this method shows the tip itself, so callers
     * only need to skip the request.
     */
    private fun checkPhoneNumber(phoneNumber: String): Boolean {
        return if (phoneNumber.isNotEmpty() && (phoneNumber.length == 11) && phoneNumber.startsWith("1")) {
            true
        } else {
            mView?.showPhoneNumberFormatErrorTips("手机号码格式错误")
            false
        }
    }

}
