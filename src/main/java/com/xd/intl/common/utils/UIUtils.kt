package com.xd.intl.common.utils

import android.content.Context
import android.content.res.Resources
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorRes

object UIUtils {

    @JvmStatic
    fun dp2px(context: Context, dp: Number): Int = (dp.toFloat() * context.resources.displayMetrics.density + 0.5f).toInt()

    fun dp2px(dp: Number): Int = (dp.toFloat() * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /**
     * The text with [part] in the given colour.
     */
    fun generateForegroundColorSpanned(text: String, part: String, @ColorRes colorRes: Int): CharSequence {
        val spanned = SpannableString(text)
        val start = text.indexOf(part)
        if (start >= 0) {
            spanned.setSpan(ForegroundColorSpan(LifeUtil.getApp().getColor(colorRes)), start, start + part.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spanned
    }
}
