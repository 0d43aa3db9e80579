/*
 * Declares a view/presenter pair for phone verification by code. The presenter interface sends
 * codes and checks them for sign-in, binding or unbinding. The view interface receives step
 * changes, loading state, error tips and final results. Only signatures are declared here, with no
 * shared state.
 */
package com.xd.intl.account.base

import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser

interface PhoneVerificationContract {

    interface PhoneVerificationView {
        fun showStepInputPhoneNumViewWhenVerifyCodeError()

        /**
         * The send result may be null, so implementations must cope with a missing status and
         * resend time.
         */
        fun showStepInputVerificationCodeView(codeSendResult: CodeSendResult?)

        //Send Sign-in result.
        fun sendSignInResult(xdgUser: XDGUser?, xdgError: XDGError?)

        fun showToast(msg: String)

        fun showPhoneNumberFormatErrorTips(errorMsg: String)

        fun showVerificationErrorTips(errorMsg: String)

        fun showStepWebRiskView()

        fun showLoading()

        fun hideLoading()

        fun onBindProcessResultCall(bindStatusBean: BindStatusBean?, xdgError: XDGError?)
    }

    interface PhoneVerificationPresenter {

        /**
         * Send sms when login or bind.
         * @param phoneNumber
         * @param areaCode // Nullable
         * @param sig // Nullable
         * @param isBindProcess whether this is the bind process
         */
        fun sendCode4LoginOrBindProcess(
            phoneNumber: String,
            areaCode: String? = null,
            sig: String? = null,
            isBindProcess: Boolean = false
        )

        /**
         * Takes no phone number, unlike the login/bind sender, and both arguments default to null.
         */
        fun sendCode4UnbindProcess(
            areaCode: String? = null,
            sig: String? = null
        )

        fun checkVerifyCode4LoginProcess(phoneSignInToken: SignInToken)

        /**
         * One method serves both bind and unbind, with isBind choosing which.
         */
        fun checkVerifyCode4BindOrUnbindProcess(
            phoneSignInToken: SignInToken,
            isBind: Boolean
        )

    }

}
