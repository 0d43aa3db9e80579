/*
 * Shows a product's name and price, lets the user pick WeChat Pay or Alipay, then hands a payment
 * task for the chosen channel to TDSGlobalPaymentComponent and closes. newInstance puts the order
 * and product into the arguments bundle and the callback into a field. initView reads them back,
 * wires the buttons, drops WeChat Pay when its app cannot be confirmed, and restores the last
 * chosen channel. updateDialogSizeByOrientation runs at setup and on each configuration change; it
 * resizes the content box, moves the close icon and rebuilds the channel rows. curSelectedPayType
 * is the shared state: row clicks write it and the confirm button reads it.
 */
package com.xd.intl.payment.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.intl.common.utils.LocalCacheManager
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.StringUtils
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.payment.R
import com.xd.intl.payment.api.PayDetailsParams
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.ProductSkuInfo
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent
import com.xd.intl.payment.impl.alipay.AlipayTaskImpl
import com.xd.intl.payment.impl.wechatpay.WechatPayTaskImpl
import com.xd.intl.payment.wallet.XDGPaymentResult
import kotlin.math.min

class DialogCNNativeChoosePay : BaseDialogFragment() {

    companion object {
        const val TAG = "DialogCNNativeChoosePay"

        private const val EXTRA_PRODUCT_SKU_INFO = "extra_product_sku_info"
        private const val EXTRA_PAY_DETAILS_PARAMS = "extra_pay_details_params"

        /**
         * Product and params travel as Serializable arguments, so a recreated fragment can read
         * them again. The callback is only stored in a field here, so a fragment rebuilt from its
         * arguments alone has none.
         */
        @JvmStatic
        fun newInstance(
            params: PayDetailsParams,
            productSkuInfo: ProductSkuInfo,
            callback: XDGPaymentCallback<Any>?
        ): DialogCNNativeChoosePay {
            return DialogCNNativeChoosePay().apply {
                val bundle = Bundle()
                bundle.putSerializable(EXTRA_PRODUCT_SKU_INFO, productSkuInfo)
                bundle.putSerializable(EXTRA_PAY_DETAILS_PARAMS, params)
                this.arguments = bundle
                setPaymentCallback(callback)
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_cn_native_choose_pay
    }

    private var llContentContainer: LinearLayout? = null

    private var llPayChannelContainer: LinearLayout? = null

    private var ivClose: ImageView? = null

    private var tvProductName: TextView? = null

    private var tvPrice: TextView? = null

    private var btnPayConfirm: Button? = null

    /**
     * May be null; every use is a safe call, so a missing callback only means no result is
     * reported from this dialog.
     */
    private var callback: XDGPaymentCallback<Any>? = null

    private var payDetailsParams: PayDetailsParams? = null

    private var productSkuInfo: ProductSkuInfo? = null

    /**
     * Default only; initView overwrites it from the cache and row clicks change it. The confirm
     * button reads it at click time, not at setup.
     */
    private var curSelectedPayType = "WeChatPay"

    /**
     * List order is the row order on screen. It is mutable because initView may remove
     * "WeChatPay".
     */
    private val payChannelList: ArrayList<String> by lazy {
        arrayListOf("WeChatPay", "Alipay")
    }

    /**
     * Used as both width and height of each Space, so it gives the same gap in horizontal and
     * vertical layouts.
     */
    private val payChannelSpaceSize by lazy {
        UIUtils.dp2px(12f)
    }

    private val landscapeWid by lazy {
        UIUtils.dp2px(530f)
    }

    /**
     * Landscape height cap; the actual height is the smaller of this and the screen height minus
     * spaceSize4Screen.
     */
    private val landscapeHei by lazy {
        UIUtils.dp2px(343f)
    }

    /**
     * Portrait width cap; the actual width is the smaller of this and the screen width minus
     * spaceSize4Screen.
     */
    private val portraitWid: Int by lazy(DialogCNNativeChoosePayPortraitWidInitializer)

    private val portraitHei: Int by lazy(DialogCNNativeChoosePayPortraitHeiInitializer)

    /**
     * Subtracted from the screen size so the capped dimension leaves this much room at the screen
     * edge.
     */
    private val spaceSize4Screen: Int by lazy(DialogCNNativeChoosePaySpaceSize4ScreenInitializer)

    /**
     * Back press reports code 1 "user cancel" with null data before the base handling, the same
     * result as the close icon.
     */
    override fun onDialogBackPressed() {
        callback?.onPaymentCallback(XDGPaymentResult(1, "user cancel"), null)
        super.onDialogBackPressed()
    }

    override fun initView(view: View) {
        // The as? casts give null when an argument is missing or of another type; later code uses
        // safe calls, so the dialog then shows an empty name and a price of 0.
        payDetailsParams = arguments?.getSerializable(EXTRA_PAY_DETAILS_PARAMS) as? PayDetailsParams
        productSkuInfo = arguments?.getSerializable(EXTRA_PRODUCT_SKU_INFO) as? ProductSkuInfo

        llContentContainer = view.findViewById(R.id.ll_content_container)
        llPayChannelContainer = view.findViewById(R.id.ll_pay_channel_container)
        ivClose = view.findViewById<ImageView>(R.id.iv_close).apply {
            setOnClickListener {
                callback?.onPaymentCallback(XDGPaymentResult(1, "user cancel"), null)
                dismissAllowingStateLoss()
            }
        }
        tvProductName = view.findViewById<TextView>(R.id.tv_product_name_title).apply {
            this.text = productSkuInfo?.productSkuName ?: ""
        }
        tvPrice = view.findViewById<TextView>(R.id.tv_price).apply {
            this.text = "¥ ${productSkuInfo?.salePrice ?: 0}"
        }
        btnPayConfirm = view.findViewById<Button>(R.id.btn_pay_confirm).apply {
            this.text = "确认支付 ¥ ${productSkuInfo?.salePrice ?: 0}"
            setOnClickListener {
                when (curSelectedPayType) {
                    "WeChatPay" -> {
                        TDSGlobalPaymentComponent.getInstance().startCNNativePayProcess(activity,
                            WechatPayTaskImpl().apply {
                                purchaseEventParametersBean = XDGPurchaseEventParametersBean(payDetailsParams?.gameOrderId,payDetailsParams?.productId,StringUtils.toDouble(productSkuInfo?.salePrice).toDouble(),productSkuInfo?.currency,"1")
                            },payDetailsParams, productSkuInfo, callback)
                        // The callback is passed on to startCNNativePayProcess, and this branch
                        // sends no result of its own before dismissing.
                        dismissAllowingStateLoss()
                    }

                    "Alipay" -> {
                        TDSGlobalPaymentComponent.getInstance().startCNNativePayProcess(activity,
                            AlipayTaskImpl().apply {
                                purchaseEventParametersBean = XDGPurchaseEventParametersBean(payDetailsParams?.gameOrderId,payDetailsParams?.productId,StringUtils.toDouble(productSkuInfo?.salePrice).toDouble(),productSkuInfo?.currency,"1")
                            },payDetailsParams, productSkuInfo, callback)
                        dismissAllowingStateLoss()
                    }
                }
            }
        }

        // 删除没有安装微信无法支付的 payChannelList item
        val canSupportWechatPay = try {
            // Any Throwable while building the API or checking installation counts as WeChat Pay
            // not supported, rather than crashing the dialog.
            val api = WXAPIFactory.createWXAPI(activity, XDConfigManager.getInstance().xdConfig.weChatConfig.appId)
            if (api.isWXAppInstalled) {
                true
            } else {
                TDSLogger.i("wechat not installed, can't use wechat pay")
                false
            }
        } catch (e: Throwable) {
            TDSLogger.e("check wechat is installed error: " + e.message)
            false
        }
        if (!canSupportWechatPay) {
            payChannelList.remove("WeChatPay")
        }
        // 获取上次选择的支付方式
        curSelectedPayType = LocalCacheManager.getLastUserSelectedPayType() ?: "WeChatPay"
        // Example: the cache holds "WeChatPay" but WeChat is not installed, so the list holds only
        // "Alipay" and the selection moves to it, keeping the selected channel among the shown
        // rows.
        if (curSelectedPayType == "WeChatPay" && !canSupportWechatPay) { // 没有安装微信APP，却选中了微信选项，则要切到其他支持支付方式
            curSelectedPayType = "Alipay"
        }

        // 根据横竖屏设置 Dialog 大小
        updateDialogSizeByOrientation(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    private fun updatePayChannelView() {
        // Cleared first because this runs again on every orientation change; without it the rows
        // would pile up.
        llPayChannelContainer?.removeAllViews()

        // 根据横竖屏设置支付方式容器布局
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            llPayChannelContainer?.orientation = LinearLayout.HORIZONTAL
        } else { // 竖屏
            llPayChannelContainer?.orientation = LinearLayout.VERTICAL
        }

        // Example: with both channels the container gets the WeChat row, a Space, then the Alipay
        // row, three children in all; with only Alipay it gets one row.
        payChannelList.forEachIndexed { index, payType ->
            val itemView = LayoutInflater.from(activity)
                .inflate(R.layout.xdg_pay_item_cn_native_pay_channel, llPayChannelContainer, false)
            val ivLogo = itemView.findViewById<ImageView>(R.id.iv_pay_channel_logo)
            val tvName = itemView.findViewById<TextView>(R.id.tv_pay_channel_name)
            when (payType) {
                "WeChatPay" -> {
                    ivLogo.setImageResource(R.drawable.icon_wxpay)
                    tvName.text = "微信支付"
                }

                "Alipay" -> {
                    ivLogo.setImageResource(R.drawable.icon_alipay)
                    tvName.text = "支付宝"
                }
            }
            // 选中记录日志
            if(payType == curSelectedPayType){
                itemView.isSelected = true
                PaymentLogger.getInstance().setPaymentProcessChooseChannel(payType)
            }
            itemView.setOnClickListener { view ->
                if (view.isSelected) {
                    return@setOnClickListener
                }
                // 选中
                llPayChannelContainer?.let {
                    // The loop also visits the Space children and marks them unselected, which
                    // leaves the gaps unchanged.
                    for (i in 0 until it.childCount) {
                        val child = it.getChildAt(i)
                        if (child == view) {
                            child.isSelected = true
                        } else {
                            child.isSelected = false
                        }
                    }
                }
                curSelectedPayType = payType
                PaymentLogger.getInstance().setPaymentProcessChooseChannel(payType)      // 选中记录日志
                PaymentLogger.getInstance().changePayChannel(payType)
            }
            // 设置 item 的大小及 margin
            val params = itemView.layoutParams
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (params is LinearLayout.LayoutParams) {
                    // In landscape each row takes width 0 with weight 1, so the rows split the
                    // width left over after the fixed-size spaces equally.
                    params.width = 0
                    params.weight = 1.0f
                }
            } else { // 竖屏
                // In portrait the rows fill the width and weight is 0, so each row's height
                // follows its content.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                if (params is LinearLayout.LayoutParams) {
                    params.weight = 0f
                }
            }
            llPayChannelContainer?.addView(itemView)
            // Gaps go only between rows; the last row gets no trailing Space.
            if (index != payChannelList.size - 1) { // 最后一个不需要 margin
                val space = Space(activity)
                llPayChannelContainer?.addView(
                    space,
                    ViewGroup.LayoutParams(payChannelSpaceSize, payChannelSpaceSize)
                )
            }
        }
    }

    /**
     * Called only from newInstance in this class.
     */
    private fun setPaymentCallback(callback: XDGPaymentCallback<Any>?) {
        this.callback = callback
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Uses the orientation from the new configuration, so the dialog and rows are laid out
        // again for it.
        updateDialogSizeByOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * 根据横竖屏设置 Dialog 大小
     */
    private fun updateDialogSizeByOrientation(isLandscape: Boolean) {
        // 设置 Dialog 大小
        llContentContainer?.let {
            // Width and height are changed only when params exist; assigning them back makes the
            // view request a new layout.
            val contentParams = it.layoutParams
            if (contentParams != null) {
                if (isLandscape) {
                    contentParams.width = landscapeWid
                    // Example: with landscapeHei 1029px, screen height 1080px and spaceSize4Screen
                    // 100px, the height becomes min(980, 1029) = 980.
                    contentParams.height = min(
                        Res.getScreenHeight(activity) - spaceSize4Screen,
                        landscapeHei
                    )
                } else {
                    contentParams.width = min(
                        Res.getScreenWidth(activity) - spaceSize4Screen,
                        portraitWid
                    )
                    contentParams.height = portraitHei
                }
            }
            it.layoutParams = contentParams
        }
        // 设置关闭按钮的位置
        ivClose?.layoutParams?.let { params ->
            if (params is RelativeLayout.LayoutParams) {
                if (isLandscape) { // 横屏，关闭按钮放在内容容器的末端一侧，顶部对齐
                    // Each branch first removes the other orientation's rules, so an earlier
                    // layout leaves no conflicting anchors on the close icon.
                    params.removeRule(RelativeLayout.ALIGN_END)
                    params.removeRule(RelativeLayout.ABOVE)
                    llContentContainer?.let {
                        params.addRule(RelativeLayout.ALIGN_TOP, it.id)
                        params.addRule(RelativeLayout.END_OF, it.id)
                    }
                } else { // 竖屏，关闭按钮放在内容容器的上方，末端对齐
                    params.removeRule(RelativeLayout.ALIGN_TOP)
                    params.removeRule(RelativeLayout.END_OF)
                    llContentContainer?.let {
                        params.addRule(RelativeLayout.ALIGN_END, it.id)
                        params.addRule(RelativeLayout.ABOVE, it.id)
                    }
                }
            }
        }
        // 切换支付方式 view 布局
        updatePayChannelView()
    }
}
