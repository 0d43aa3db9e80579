/*
 * Runs a dialog that signs a user in, or binds or unbinds a phone, by sending an SMS code and
 * checking it, with a web risk check in between when the presenter asks for one. The dialog moves
 * between three steps held in currentStepIndex, and updateStepView is the one place that shows a
 * step's container and records where a web risk step came from. User actions go to
 * PhoneVerificationPresenterImpl, which answers through the view methods here, such as
 * showStepInputVerificationCodeView or showStepWebRiskView. A passed web check arrives from
 * JavaScript, is moved to the main thread by mHandler, and requests the code again with the
 * returned sig. Results and cancels go to the AuthorizationCallback, and the dialog then closes.
 */
package com.xd.intl.account.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tds.common.isc.IscException
import com.tds.common.isc.IscServiceManager
import com.tds.common.net.util.HostReplaceUtil
import com.xd.intl.account.R
import com.xd.intl.account.base.ISignInTask
import com.xd.intl.account.base.PhoneVerificationContract
import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.callback.AuthorizationCallback
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.account.impl.PhoneVerificationPresenterImpl
import com.xd.intl.account.js.IPhoneVerifyJsCallback
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.constants.Constants.LoginErrorCode
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.HttpUtils
import com.xd.intl.common.utils.NetworkStatusHelper
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.common.widget.TDSWebView
import java.util.Locale
import org.json.JSONObject

/**
 * Acts as the view half of PhoneVerificationContract and as the click listener for the views wired
 * in initView. The arguments select one of three modes: login (isHandlePhoneBindProcess false),
 * bind (both flags true) and unbind (bind process true, bind request false).
 */
class PhoneVerificationCodeSignInFragment : BaseDialogFragment(),
    PhoneVerificationContract.PhoneVerificationView, View.OnClickListener {

    /**
     * Current step, one of the STEP_ constants; only updateStepView writes it, while back handling
     * and close logging read it.
     */
    private var currentStepIndex = STEP_INPUT_PHONE_NUMBER
    /**
     * Step to return to when the web risk step is left by dismiss, back or a passed check; set
     * when updateStepView enters STEP_WEB_RISK.
     */
    private var webRiskViewPreIndex = STEP_INPUT_PHONE_NUMBER

    private var etPhoneNumInput: EditText? = null
    private var tvErrorPhoneNumTips: TextView? = null
    private var llPhoneNumInputContainer: LinearLayout? = null
    private var tvSendPhoneNumberTips: TextView? = null
    private var etVerifyCodeInput: EditText? = null
    private var tvErrorVerifyCodeTips: TextView? = null
    private var btnResendCode: Button? = null
    internal var webRiskVerify: TDSWebView? = null
    internal var llErrorView: LinearLayout? = null
    private var flWebRiskContainer: FrameLayout? = null
    private var llStepInputPhoneNumberContainer: LinearLayout? = null
    private var llStepInputVerificationCodeContainer: LinearLayout? = null
    private var countDownTimer: CountDownTimer? = null

    private var mCallback: AuthorizationCallback? = null
    private var mPresenter: PhoneVerificationContract.PhoneVerificationPresenter? = null

    /**
     * True for bind and unbind, false for login; it chooses which callback method reports results
     * and which presenter calls are made.
     */
    private var isHandlePhoneBindProcess = false
    /**
     * Within the bind process, true for bind and false for unbind; unbind sends its code without a
     * typed phone number.
     */
    private var isBindRequest = false
    /**
     * During unbind, shown in the sent-to tip in place of the typed number; when null, the typed
     * number is shown instead.
     */
    private var unbindOpenId: String? = null

    override fun getLayoutResId() = R.layout.fragment_phone_verification_code_sign_in

    /**
     * Ignores the width and height passed in and always asks for 335 by 288 dp, converted to
     * pixels.
     */
    override fun setupDialogSize(width: Int, height: Int) {
        super.setupDialogSize(UIUtils.dp2px(335f), UIUtils.dp2px(288f))
    }

    /**
     * At the phone number step a back press cancels the whole flow. At the code step it only
     * returns to the phone step, except in unbind, which reports a cancel. At the web risk step it
     * returns to the step that came before.
     */
    override fun onDialogBackPressed() {
        when (currentStepIndex) {
            STEP_INPUT_PHONE_NUMBER -> {
                if (isHandlePhoneBindProcess) {
                    onBindProcessResultCall(null, XDGError(LoginErrorCode.CANCEL, "user cancel", "user cancel"))
                } else {
                    LoginLogger.getInstance().phoneBtnClick(3)
                    sendSignInResult(
                        null,
                        XDGError(LoginErrorCode.CANCEL, Res.getStringValue(activity, "tds_authorization_cancel"), "user cancel")
                    )
                }
                super.onDialogBackPressed()
            }
            STEP_INPUT_VERIFICATION_CODE -> {
                // Unbind opens directly on the code step with no phone step of its own, so leaving
                // it counts as a cancel; onBindProcessResultCall also dismisses the dialog.
                if (isHandlePhoneBindProcess && !isBindRequest) {
                    onBindProcessResultCall(null, XDGError(LoginErrorCode.CANCEL, "user cancel", "user cancel"))
                }
                updateStepView(STEP_INPUT_PHONE_NUMBER)
            }
            STEP_WEB_RISK -> updateStepView(webRiskViewPreIndex)
        }
    }

    override fun initView(view: View) {
        llStepInputPhoneNumberContainer =
            view.findViewById(R.id.ll_step_input_phone_number_container)
        llPhoneNumInputContainer = view.findViewById(R.id.ll_phone_num_input_container)
        etPhoneNumInput = view.findViewById(R.id.et_phone_num_input)
        tvErrorPhoneNumTips = view.findViewById(R.id.tv_error_phone_num_tips)
        llStepInputVerificationCodeContainer =
            view.findViewById(R.id.ll_step_input_verification_code_container)
        etVerifyCodeInput = view.findViewById(R.id.et_verify_code_input)
        tvErrorVerifyCodeTips = view.findViewById(R.id.tv_error_verify_code_tips)
        btnResendCode = view.findViewById(R.id.btn_resend_code)
        flWebRiskContainer = view.findViewById(R.id.fl_web_risk_container)
        webRiskVerify = view.findViewById(R.id.web_risk_verify)
        llErrorView = view.findViewById(R.id.ll_error_view)

        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.iv_dismiss_risk).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_next_step).setOnClickListener(this)
        btnResendCode?.setOnClickListener(this)
        llErrorView?.setOnClickListener(this)

        // The one-key login link is shown only when the XDThirdLoginCN service is reachable over
        // ISC and reports the current process as able to use it; an IscException hides it.
        val tvUseOneKeyLogin = view.findViewById<TextView>(R.id.tv_use_one_key_login)
        val isEnv = try {
            IscServiceManager
                .service("XDThirdLoginCN")
                .method<Boolean>("isCurrentProcessEnvAvailable")
                .call() as Boolean
        } catch (e: IscException) {
            e.printStackTrace()
            TDSLogger.w("get isCurrentProcessEnvAvailable impl error: ${e.message}")
            false
        }
        tvUseOneKeyLogin.visibility = if (isEnv) View.VISIBLE else View.GONE
        tvUseOneKeyLogin.setOnClickListener(this)
        tvSendPhoneNumberTips = view.findViewById(R.id.tv_send_phone_number_tips)

        etPhoneNumInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Clears the red error border and tip as soon as any text is present; deleting back to
            // empty leaves them as they are.
            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrEmpty()) {
                    tvErrorPhoneNumTips?.visibility = View.INVISIBLE
                    llPhoneNumInputContainer?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f2f2f2_1dp_rectangle)
                }
            }
        })

        etVerifyCodeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrEmpty()) {
                    tvErrorVerifyCodeTips?.visibility = View.INVISIBLE
                    etVerifyCodeInput?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f2f2f2_1dp_rectangle)
                    //输入满6位验证码后自动校验
                    if (s.length == 6) {
                        // The token carries the number with a fixed "86 " prefix, so typing 123
                        // gives "86 123", plus the six typed characters as the code. Only the
                        // length is checked here, and the last field is the same "text" sub-type
                        // used in sendSignInResult.
                        val token = SignInToken(
                            LoginEntryType.PHONE.type,
                            "86 ${etPhoneNumInput?.editableText?.toString() ?: ""}",
                            s.toString(),
                            "",
                            "",
                            "",
                            "",
                            "text"
                        )
                        // Bind and unbind share one presenter call, told apart by isBindRequest.
                        if (isHandlePhoneBindProcess) {
                            mPresenter?.checkVerifyCode4BindOrUnbindProcess(token, isBindRequest)
                        } else {
                            mPresenter?.checkVerifyCode4LoginProcess(token)
                        }
                    }
                }
            }
        })

        initWebView()

        // Both factories put every key they need. getInt returns 0 for a missing key, so the
        // STEP_INPUT_PHONE_NUMBER fallback applies only when there is no bundle at all.
        val customStep = arguments?.getInt(ARGS_CUSTOM_STEP) ?: STEP_INPUT_PHONE_NUMBER
        isHandlePhoneBindProcess = arguments?.getBoolean(ARGS_IS_HANDLE_BIND_PROCESS) ?: false
        isBindRequest = arguments?.getBoolean(ARGS_IS_BIND_REQUEST) ?: false
        unbindOpenId = arguments?.getString(ARGS_UNBIND_OPEN_ID)

        // Going through updateStepView sets the visible container and the sent-to text for the
        // starting step.
        updateStepView(customStep)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is created and attached here so it can call back into the view methods. In
        // unbind mode the code is requested at once, because the dialog opens on the code step.
        mPresenter = PhoneVerificationPresenterImpl()
        (mPresenter as PhoneVerificationPresenterImpl).attachView(this)
        if (isHandlePhoneBindProcess && !isBindRequest) {
            mPresenter?.sendCode4UnbindProcess()
        }
    }

    override fun showLoading() {
        activity?.let { TDSToastManager.instance().showLoading(it) }
    }

    override fun hideLoading() {
        TDSToastManager.instance().dismiss()
    }

    override fun showToast(msg: String) {
        activity?.let { TDSToastManager.instance().showShortMessage(it, msg) }
    }

    override fun showPhoneNumberFormatErrorTips(errorMsg: String) {
        llPhoneNumInputContainer?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f64c4c_1dp_rectangle)
        tvErrorPhoneNumTips?.visibility = View.VISIBLE
        tvErrorPhoneNumTips?.text = errorMsg
    }

    override fun showVerificationErrorTips(errorMsg: String) {
        etVerifyCodeInput?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f64c4c_1dp_rectangle)
        tvErrorVerifyCodeTips?.visibility = View.VISIBLE
        tvErrorVerifyCodeTips?.text = errorMsg
    }

    /**
     * The resend button stays disabled until the countdown in countDownResendButton finishes.
     */
    override fun showStepInputVerificationCodeView(codeSendResult: CodeSendResult?) {
        updateStepView(STEP_INPUT_VERIFICATION_CODE)
        btnResendCode?.isEnabled = false
        btnResendCode?.setBackgroundResource(R.drawable.xdg_agreement_positive_disable_button_bg)
        countDownResendButton(codeSendResult)
    }

    /**
     * Each entry rebuilds the query from current session data: the phone number recorded by
     * LoginLogger, the client id, the device id, the app version and the locale language. Null
     * client id or phone values become empty strings.
     */
    override fun showStepWebRiskView() {
        updateStepView(STEP_WEB_RISK)

        val queryMap = mapOf<String, String>(
            "platform" to "Android",
            "eventSessionId" to LoginLogger.getInstance().getEventSessionId(),
            "login_type" to LoginEntryType.PHONE.getName(),
            "sub_login_type" to "text",
            "xd_client_id" to (XDConfigManager.getInstance().getXdConfig()?.clientId ?: ""),
            "mobile" to (LoginLogger.getInstance().getPhoneNumValue() ?: ""),
            "device_id" to CurrentSessionDataManager.getInstance().getGuestUniqueID(),
            "os" to "Android",
            "app_version" to DeviceUtils.getPackageVersion(activity),
            "language" to Locale.getDefault().language
        )

        // The host may be swapped by HostReplaceUtil before HttpUtils.buildUri appends the query
        // map.
        val baseUrl = HostReplaceUtil.getInstance().getReplacedHost("https://risk-login.example/awsc")
        val webUrl = HttpUtils.buildUri(Uri.parse(baseUrl), queryMap).toString()
        TDSLogger.i("sign risk verify: $webUrl")
        // This method does not hide the loading indicator it shows here.
        showLoading()
        webRiskVerify?.loadUrl(webUrl)
    }

    /**
     * Returns to the phone step after a failed code: it re-enables resend, stops the countdown and
     * clears the typed code. Clearing fires afterTextChanged with empty text, which does nothing,
     * so no check is sent.
     */
    override fun showStepInputPhoneNumViewWhenVerifyCodeError() {
        updateStepView(STEP_INPUT_PHONE_NUMBER)
        btnResendCode?.isEnabled = true
        btnResendCode?.setBackgroundResource(R.drawable.xdg_agreement_positive_enable_button_bg)

        countDownTimer?.cancel()
        etVerifyCodeInput?.setText("")
    }

    /**
     * Reports login results with a token holding only the phone entry type and the "text"
     * sub-type, while the user or error carries the outcome. The dialog is dismissed after the
     * callback returns.
     */
    override fun sendSignInResult(

        xdgUser: XDGUser?,
        xdgError: XDGError?
    ) {
        mCallback?.onPhoneSignInResult(
            SignInToken(
                LoginEntryType.PHONE.getType(),
                "",
                "",
                "",
                "",
                "",
                "",
                "text"
            ), xdgUser, xdgError
        )
        dismissAllowingStateLoss()
    }

    /**
     * Bind and unbind results follow the same pattern through onPhoneBindStatusResult, then
     * dismiss.
     */
    override fun onBindProcessResultCall(
        bindStatusBean: BindStatusBean?,
        xdgError: XDGError?
    ) {
        mCallback?.onPhoneBindStatusResult(bindStatusBean, xdgError)
        dismissAllowingStateLoss()
    }

    /**
     * Remote debugging of WebView content is turned on outside release builds.
     */
    private fun initWebView() {
        if (!EnvHelper.isReleaseEnv()) {
            //open web remote debug
            TDSWebView.setWebContentsDebuggingEnabled(true)
        }
        // The WebView is clipped to the outline from WebViewOutlineProvider and gets a
        // RiskWebViewClient that also holds this fragment. It exposes a JS object under
        // JS_BRIDGE_NAME.
        webRiskVerify?.run {
            this.outlineProvider = WebViewOutlineProvider()
            this.clipToOutline = true
            this.webViewClient = RiskWebViewClient(this, this@PhoneVerificationCodeSignInFragment)
            this.addJavascriptInterface(object : IPhoneVerifyJsCallback {
                // JavascriptInterface methods run on a WebView background thread rather than the
                // main thread. For that reason the JSON is wrapped in a Message and handed to
                // mHandler instead of touching views here.
                @JavascriptInterface
                override fun onVerifySuccess(callbackJson: String?) {
                    TDSLogger.i("onVerifySuccess")
                    if (EnvHelper.isLogDebuggable()) TDSLogger.d("callbackJson: $callbackJson")
                    val msg = Message.obtain()
                    msg.what = CODE_VERIFY_SUCCESS
                    msg.obj = callbackJson
                    mHandler.sendMessage(msg)
                }
            }, JS_BRIDGE_NAME)
        }
    }

    /**
     * Runs on the main looper. Being a property, it is initialized at construction, so it already
     * exists when initView registers the bridge that posts to it.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                CODE_VERIFY_SUCCESS -> handleJSCallbackData(msg.obj as? String?)
                else -> TDSLogger.w("unsupported msg: ${msg.what}")
            }
        }
    }

    /**
     * Acts only on JSON whose name is "awsc_success" and whose data string is non-empty. For
     * {"name":"awsc_success","data":"abc"}, the dialog returns to the step before the risk check
     * and requests the code again with sig "abc". Any other name, empty data or malformed JSON is
     * dropped, and parse errors are only printed.
     */
    private fun handleJSCallbackData(callbackData: String?) {
        callbackData?.let {
            try {
                val jsonData = JSONObject(callbackData)
                if (NAME_AWSC_SUCCESS == jsonData.optString("name")) {
                    val data = jsonData.optString("data")
                    if (data.isNotEmpty()) {
                        if (EnvHelper.isLogDebuggable()) TDSLogger.d("data value: $callbackData")
                        // 风控验证通过，重新发送验证码
                        updateStepView(webRiskViewPreIndex)
                        // Unbind resends without a phone number; login and bind resend for the
                        // typed number, and isBindProcess tells those two apart.
                        if (isHandlePhoneBindProcess && !isBindRequest) {
                            mPresenter?.sendCode4UnbindProcess(sig = data)
                        } else {
                            val phoneNum = etPhoneNumInput?.editableText?.toString() ?: ""
                            mPresenter?.sendCode4LoginOrBindProcess(phoneNum, sig = data, isBindProcess = isHandlePhoneBindProcess)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * For a valid STEP_ value, shows exactly that step's container and hides the other two.
     */
    private fun updateStepView(index: Int) {
        val preIndex = currentStepIndex
        // The code input page is logged only for login, and only on entering the code step from a
        // different step, so re-showing the code step after a resend does not log again.
        if (!isHandlePhoneBindProcess && preIndex != STEP_INPUT_VERIFICATION_CODE && index == STEP_INPUT_VERIFICATION_CODE) {
            LoginLogger.getInstance().codeInputPage()
        }
        currentStepIndex = index
        llStepInputPhoneNumberContainer?.visibility =
            if (index == STEP_INPUT_PHONE_NUMBER) View.VISIBLE else View.GONE
        llStepInputVerificationCodeContainer?.visibility =
            if (index == STEP_INPUT_VERIFICATION_CODE) View.VISIBLE else View.GONE
        // The previous step is stored only on entering STEP_WEB_RISK, and only if the risk
        // container exists in the layout.
        flWebRiskContainer?.run {
            if (index == STEP_WEB_RISK) {
                webRiskViewPreIndex = preIndex
            }
            visibility = if (index == STEP_WEB_RISK) View.VISIBLE else View.GONE
        }
        tvSendPhoneNumberTips?.run {
            // Shows the typed number for login, for bind, and for unbind with no open id; only
            // unbind with an open id shows that id.
            val showPhoneNum = if (!isHandlePhoneBindProcess || isBindRequest || unbindOpenId == null) {
                etPhoneNumInput?.editableText?.toString() ?: ""
            } else {
                unbindOpenId.orEmpty()
            }
            text = "已发送至 $showPhoneNum"
        }
    }

    /**
     * Cancels any running countdown first so two timers never write the button text. resendTime is
     * in seconds: null falls back to TOTAL_COUNT_DOWN_TIME, so 60 s becomes 60000 ms, ticking each
     * second.
     */
    private fun countDownResendButton(codeSendResult: CodeSendResult?) {
        countDownTimer?.cancel()
        val totalTime = (codeSendResult?.resendTime ?: TOTAL_COUNT_DOWN_TIME) * 1000L
        countDownTimer =
            object : CountDownTimer(totalTime, 1000) { // 倒计时，间隔1s
                // Shows whole seconds by truncation, so 59400 ms left displays 59.
                override fun onTick(millisUntilFinished: Long) {
                    btnResendCode?.text = "${millisUntilFinished / 1000} 秒后可重新发送"
                }

                // Turns the button back on with the enabled background once the countdown ends.
                override fun onFinish() {
                    btnResendCode?.text = "重新发送"
                    btnResendCode?.isEnabled = true
                    btnResendCode?.setBackgroundResource(R.drawable.xdg_agreement_positive_enable_button_bg)
                }
            }
        countDownTimer?.start()
    }

    /**
     * Hides the keyboard for the focused view, if any. With no activity the safe cast yields null
     * and nothing happens.
     */
    private fun hideSoftInput() {
        val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (inputMethodManager?.isActive == true) {
            inputMethodManager.hideSoftInputFromWindow(activity?.currentFocus?.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    /**
     * Every click first hides the keyboard.
     */
    override fun onClick(v: View?) {
        hideSoftInput()
        when(v?.id) {
            // Close reports a cancel in every mode and step. The phone button click is logged only
            // when closing from the phone step of login.
            R.id.iv_close -> {
                if (isHandlePhoneBindProcess) {
                    onBindProcessResultCall(null, XDGError(LoginErrorCode.CANCEL, "user cancel", "user cancel"))
                } else {
                    if (currentStepIndex == STEP_INPUT_PHONE_NUMBER) {
                        LoginLogger.getInstance().phoneBtnClick(3)
                    }
                    sendSignInResult(
                        null,
                        XDGError(LoginErrorCode.CANCEL, Res.getStringValue(activity, "tds_authorization_cancel"), "user cancel")
                    )
                }
                dismissAllowingStateLoss()
            }
            // Next and resend share the send path; only Next in login mode logs a click.
            R.id.btn_next_step, R.id.btn_resend_code -> {
                if (!isHandlePhoneBindProcess && v?.id == R.id.btn_next_step) LoginLogger.getInstance().phoneBtnClick(1)
                if (isHandlePhoneBindProcess && !isBindRequest) {
                    mPresenter?.sendCode4UnbindProcess()
                } else {
                    val phoneNum = etPhoneNumInput?.editableText?.toString() ?: ""
                    mPresenter?.sendCode4LoginOrBindProcess(phoneNum, isBindProcess = isHandlePhoneBindProcess)
                }
            }
            // The back arrow mirrors the code-step branch of onDialogBackPressed.
            R.id.iv_back -> {
                if (isHandlePhoneBindProcess && !isBindRequest) {
                    onBindProcessResultCall(null, XDGError(LoginErrorCode.CANCEL, "user cancel", "user cancel"))
                }
                updateStepView(STEP_INPUT_PHONE_NUMBER)
            }
            R.id.iv_dismiss_risk -> updateStepView(webRiskViewPreIndex)
            // The error view is a retry for the risk page. With a network it hides itself and
            // reloads the risk step through showStepWebRiskView; otherwise it shows a toast.
            R.id.ll_error_view -> {
                if (NetworkStatusHelper.isNetworkAvailable(activity)) {
                    llErrorView?.visibility = View.GONE
                    showStepWebRiskView()
                } else {
                    showToast("请检查网络")
                }
            }
            // Hands sign-in to the one-key task from XDThirdLoginCN over ISC, passing the parent,
            // the same callback and true. Nothing happens unless the parent is a SignInFragment,
            // and the dialog closes only when the task is obtained; an IscException leaves it
            // open.
            R.id.tv_use_one_key_login -> {
                if (!isHandlePhoneBindProcess) LoginLogger.getInstance().phoneBtnClick(2)
                val parentFragment = parentFragment
                if (parentFragment is SignInFragment) {
                    try {
                        //get one key login impl
                        val task = IscServiceManager.service("XDThirdLoginCN")
                            .method<ISignInTask>("getPhoneSignInImpl")
                            .call(parentFragment, mCallback, true) as ISignInTask
                        parentFragment.updateSignInTask(task)
                        parentFragment.start()
                        dismissAllowingStateLoss()
                    } catch (e: IscException) {
                        e.printStackTrace()
                        TDSLogger.w("get XDThirdLoginCN impl error: ${e.message}")
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Removes pending JS messages so none reach handleJSCallbackData after destroy, and stops the
     * timer so it no longer writes to the button. The presenter then lets go of this view, and the
     * WebView is destroyed and dropped.
     */
    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        countDownTimer?.cancel()
        (mPresenter as? PhoneVerificationPresenterImpl)?.detachView()
        webRiskVerify?.destroy()
        webRiskVerify = null
        super.onDestroy()
    }

    /**
     * The callback is kept only in this field, not in the arguments, so it is not restored when
     * the system recreates the fragment from its arguments.
     */
    private fun setAuthorizationCallback(callback: AuthorizationCallback?) {
        mCallback = callback
    }

    companion object {
        const val TAG = "PhoneVerificationCodeSignInFragment"

        /**
         * Steps are plain ints stored in the arguments bundle; the first two are public, the web
         * risk step is private.
         */
        const val STEP_INPUT_PHONE_NUMBER = 1

        const val STEP_INPUT_VERIFICATION_CODE = 2

        private const val STEP_WEB_RISK = 3

        private const val PHONE_NUM_AREA_CODE_PREFIX = "86 "
        /**
         * Resend wait in seconds, used when the send result gives none.
         */
        private const val TOTAL_COUNT_DOWN_TIME = 60
        /**
         * Message.what value passed from the JS bridge to mHandler.
         */
        private const val CODE_VERIFY_SUCCESS = 1
        /**
         * Name under which the bridge object is exposed to page scripts.
         */
        private const val JS_BRIDGE_NAME = "xd_android"
        /**
         * Value of the JSON "name" field that marks a passed risk check.
         */
        private const val NAME_AWSC_SUCCESS = "awsc_success"

        /**
         * Argument keys written by the factories and read in initView.
         */
        private const val ARGS_CUSTOM_STEP = "custom_step"
        private const val ARGS_IS_HANDLE_BIND_PROCESS = "args_is_handle_bind_process"
        private const val ARGS_IS_BIND_REQUEST = "args_is_bind_request"
        private const val ARGS_UNBIND_OPEN_ID = "args_unbind_open_id"

        private const val ANDROID_JAVASCRIPT_INTERFACE_METHOD =
            """javascript:;(function (window) {
  window._xd_jsbridge = {
    invoke: function (json) {
      try {
             window.xd_android.onVerifySuccess(json)      } catch (error) {
        console.error('xd-jsbridge error::', error)
      }
    },
  };
})(window);"""

        /**
         * Login mode opens at the phone step; the bind keys are left unset and read as false.
         */
        fun newLoginProcessInstance(callback: AuthorizationCallback?): PhoneVerificationCodeSignInFragment {
            val fragment = PhoneVerificationCodeSignInFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARGS_CUSTOM_STEP, STEP_INPUT_PHONE_NUMBER)
            }
            fragment.setAuthorizationCallback(callback)
            return fragment
        }

        /**
         * Bind opens at the phone step, while unbind opens at the code step, with its code sent
         * from onViewCreated. unbindOpenId is used only for the sent-to text.
         */
        fun newBindProcessInstance(
            isBind: Boolean,
            unbindOpenId: String? = null,
            callback: AuthorizationCallback?
        ): PhoneVerificationCodeSignInFragment {
            val fragment = PhoneVerificationCodeSignInFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARGS_CUSTOM_STEP, if (isBind) STEP_INPUT_PHONE_NUMBER else STEP_INPUT_VERIFICATION_CODE)
                putBoolean(ARGS_IS_BIND_REQUEST, isBind)
                putString(ARGS_UNBIND_OPEN_ID, unbindOpenId)
                putBoolean(ARGS_IS_HANDLE_BIND_PROCESS, true)
            }
            fragment.setAuthorizationCallback(callback)
            return fragment
        }
    }

}
