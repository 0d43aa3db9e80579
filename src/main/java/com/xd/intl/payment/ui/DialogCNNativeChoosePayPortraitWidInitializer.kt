/*
 * A function object that returns 343 dp converted to pixels on each invocation.
 */
package com.xd.intl.payment.ui

import com.xd.intl.common.utils.UIUtils

internal object DialogCNNativeChoosePayPortraitWidInitializer: () -> Int {
    override fun invoke(): Int {
        return UIUtils.dp2px(343f)
    }
}
