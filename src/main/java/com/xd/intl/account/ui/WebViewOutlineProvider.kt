package com.xd.intl.account.ui

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.xd.intl.common.utils.UIUtils

/**
 * Rounds the corners of the risk check's web page.
 */
class WebViewOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, UIUtils.dp2px(view.context, 8).toFloat())
    }
}
