/*
 * Shows a fixed-size sign-in dialog that lists login entries and reports the result to a callback
 * supplied by the caller. The entries config travels in the fragment arguments. Once the view
 * exists, the presenter is attached and filters that config, and showSignIn renders the entries it
 * receives. A tapped entry asks the presenter to log in. A successful result is forwarded and
 * closes the dialog, while pressing back or close reports a cancel error.
 */
package com.xd.intl.account.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.tds.common.widgets.image.TdsImage
import com.xd.intl.account.R
import com.xd.intl.account.base.AccountConstants
import com.xd.intl.account.base.AccountContract
import com.xd.intl.account.entity.LoginEntriesConfig
import com.xd.intl.account.impl.AccountSignInPresenterImpl
import com.xd.intl.account.utils.LoginEntriesHelper
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.CallbackStub
import com.xd.intl.common.constants.Constants.LoginErrorCode
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.ActivityUtils
import com.xd.intl.common.utils.CheckClickHelper
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.widget.TDSToastManager

class LoginFragment : BaseDialogFragment(), AccountContract.AccountSignInView {

    companion object {

        const val TAG = "LoginFragment"

        /**
         * The config is stored under the "LoginEntry" key, which onViewCreated reads back. The
         * callback is only held in a field, so it is not part of the arguments bundle.
         */
        fun newInstance(config: LoginEntriesConfig, callback: CallbackStub<XDGUser>?): LoginFragment {
            val fragment = LoginFragment()
            val args = Bundle()
            args.putParcelable("LoginEntry", config)
            fragment.arguments = args
            fragment.setCallback(callback)
            return fragment
        }
    }

    private var llSignInVerContainer: LinearLayout? = null
    private var llSignInHorContainer: LinearLayout? = null
    private var llLogoContainer: LinearLayout? = null
    internal var mCallback: CallbackStub<XDGUser>? = null
    /**
     * Lazy, so it is first built in onViewCreated, when the activity is available. Every result
     * goes to mCallback first. The dialog is dismissed only when a user arrives with no error, so
     * a failed login leaves it open for another try.
     */
    private val mSignInPresenter by lazy {
        AccountSignInPresenterImpl(activity, object : CallbackStub<XDGUser>(){
            override fun onCallback(t: XDGUser?, error: XDGError?) {
                mCallback?.onCallback(t, error)
                if (t != null && error == null) {
                    this@LoginFragment.dismissAllowingStateLoss()
                }
            }
        })
    }

    override fun getLayoutResId() = R.layout.xd_acc_dialog_sign_in

    override fun onDialogBackPressed() {
        // Reports a CANCEL error before the base back handling runs, so the caller learns the
        // dialog closed without a sign-in.
        mCallback?.onCallback(null, XDGError(LoginErrorCode.CANCEL, Res.getStringValue(activity, "tds_authorization_cancel"), "USER CANCELED"))
        super.onDialogBackPressed()
    }

    override fun initView(view: View) {
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            mCallback?.onCallback(null, XDGError(LoginErrorCode.CANCEL, Res.getStringValue(activity, "tds_authorization_cancel"), "USER CANCELED"))
            dismissAllowingStateLoss()
        }

        llSignInVerContainer = view.findViewById(R.id.ll_sign_in_ver_container)
        llSignInHorContainer = view.findViewById(R.id.ll_sign_in_hor_container)

        llLogoContainer = view.findViewById(R.id.ll_logo_container)

        showDistributionLogo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is attached before filterLoginEntries, so the presenter has a view to report
        // the filtered entries to.
        mSignInPresenter.attachView(this)
        // 设置登录入口
        arguments?.let { args ->
            args.getParcelable<LoginEntriesConfig?>("LoginEntry")?.let {
                mSignInPresenter.filterLoginEntries(it)
            }
        }
    }

    override fun setupDialogSize(width: Int, height: Int) {
        // Ignores the passed size and always uses 335 by 288 dp, converted to pixels.
        super.setupDialogSize(Res.dip2px(activity, 335f), Res.dip2px(activity, 288f))
    }

    override fun showSignIn(loginEntryList: MutableList<LoginEntryType>?) {
        if (loginEntryList == null || loginEntryList.isEmpty()) {
            return
        }

        // The horizontal row is visible only when there are more entries than VER_LOGIN_COUNT.
        llSignInHorContainer?.visibility = if (loginEntryList.size <= AccountConstants.VER_LOGIN_COUNT) View.GONE else View.VISIBLE
        // Indexes 0 and 1 become vertical buttons, with the second flagged as last, and every
        // later entry goes into the horizontal row. For example, four entries give two vertical
        // buttons and two horizontal ones.
        loginEntryList.forEachIndexed { index, loginEntryType ->
            when (index) {
                0 -> createSignInVerticalButton(loginEntryType,false)
                1 -> createSignInVerticalButton(loginEntryType,true)
                else -> createSignInHorizontalButton(loginEntryType)
            }
        }
    }

    private fun createSignInVerticalButton(loginEntryType: LoginEntryType, isLastIndex: Boolean) {
        llSignInVerContainer?.addView(LoginEntriesHelper.createLoginVerView(activity, loginEntryType, isLastIndex) {
            mSignInPresenter.login(loginEntryType)
        })
    }

    private fun createSignInHorizontalButton(loginEntryType: LoginEntryType) {
        llSignInHorContainer?.addView(LoginEntriesHelper.createLoginHorView(activity, loginEntryType) {
            // When the anti-shake check returns true the tap is dropped, so rapid repeated taps do
            // not start several logins. Vertical buttons have no such check.
            if (CheckClickHelper.antiShakeClickWithTips()) {
                return@createLoginHorView
            }
            mSignInPresenter.login(loginEntryType)
        })
    }

    override fun showToast(toast: String?) {
        // The toast is skipped when there is no activity or it is no longer alive.
        activity?.takeIf { ActivityUtils.isActivityAlive(it) }?.let {
            TDSToastManager.instance().showShortMessage(it, toast)
        }
    }

    override fun showDistributionLogo() {
        val config = XDConfigManager.getInstance().xdConfig
        // Returns early when the config is missing or has no logos. Otherwise each logo is loaded
        // into a 62 by 14 dp image with 20 dp start and end margins.
        val logos = config?.gameLogos?.takeIf { it.isNotEmpty() } ?: return
        logos.forEach {
            llLogoContainer?.apply {
                addView(ImageView(activity).apply {
                    layoutParams = LinearLayout.LayoutParams(Res.dip2px(activity, 62f), Res.dip2px(activity, 14f)).also {
                        it.marginStart = Res.dip2px(activity, 20f)
                        it.marginEnd = Res.dip2px(activity, 20f)
                    }
                    TdsImage.get(activity).load(it).into(this)
                })
            }
        }
    }

    override fun dismissSignIn() {
        dismissAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter from this view when the fragment is destroyed.
        mSignInPresenter.unAttachView()
    }

    private fun setCallback(callback: CallbackStub<XDGUser>?) {
        this.mCallback = callback
    }
}
