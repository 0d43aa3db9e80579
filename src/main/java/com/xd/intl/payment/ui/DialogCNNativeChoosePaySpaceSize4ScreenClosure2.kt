package com.xd.intl.payment.ui

import com.xd.intl.common.utils.UIUtils

internal object DialogCNNativeChoosePaySpaceSize4ScreenClosure2: () -> Int {
    override fun invoke(): Int {
        return UIUtils.dp2px(16f)
    }
}
