/*
 * Base Activity that places the subclass layout inside a FrameLayout from a shared layout. It
 * draws the window edge to edge behind hidden system bars and into the display cutout. The root
 * container is then padded by the notch height on whichever edge the notch occupies for the
 * current rotation. onCreate sets up the window before inflating the content, and registers an
 * insets listener so the padding is recomputed each time insets are dispatched.
 */
package com.xd.intl.common.base

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.xd.intl.common.R
import com.xd.intl.common.utils.NotchUtils

/**
 * Activity 基类
 * 1、适配三方刘海屏安全区域，以适配大多数异形屏
 * 2、沉浸式系统状态栏，以适配高版本 Android 系统
 */
abstract class SafeNotchScreenBaseActivity : Activity() {
    /**
     * Null until onCreate finds it in the shared layout.
     */
    protected var flRootContainer: FrameLayout? = null
    /**
     * flRootContainer 的 padding 需要增加的数值
     */
    protected var notchBarHeight: Int = -1
        get() {
            // The value -1 means not yet read. It is queried once from NotchUtils, and queried
            // again on each access if NotchUtils itself returns -1.
            if (field == -1) {
                field = NotchUtils.getNotchHeight(this)
            }
            return field
        }

    abstract fun getContentLayoutResId(): Int

    abstract fun initView(contentView: View)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_safe_notch_screen_base)
        flRootContainer = findViewById(R.id.fl_root_container)
        setupWindowStyle()
        // Inflated with the root as parent for LayoutParams but not attached, so initView sees the
        // view before it is added at the next steps.
        val contentView = layoutInflater.inflate(getContentLayoutResId(), flRootContainer, false)
        initView(contentView)
        flRootContainer?.addView(contentView)

        flRootContainer?.let {
            // Returning CONSUMED stops children from receiving these insets; the only inset
            // handling is the padding set by updateContentPadding.
            ViewCompat.setOnApplyWindowInsetsListener(it) { v, insets ->
                updateContentPadding()
                WindowInsetsCompat.CONSUMED
            }
        }
    }

    /**
     * 设置 Activity Window 的显示样式，用于避开顶部和底部导航栏
     */
    private fun setupWindowStyle() {
        window?.let {
            // Lets content draw behind the status and navigation bars, which is why the notch
            // padding is applied manually.
            WindowCompat.setDecorFitsSystemWindows(it, false)
            WindowCompat.getInsetsController(it, it.decorView)?.let { controller ->
                controller.hide(WindowInsetsCompat.Type.systemBars())
                controller.setAppearanceLightStatusBars(true)
                // Hidden bars reappear temporarily when the user swipes from a screen edge.
                controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
            it.statusBarColor = Color.TRANSPARENT
            // The cutout mode attribute exists only from API 28, so older devices keep the
            // default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                it.attributes = it.attributes?.apply {
                    layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
            }
        }
    }

    private fun updateContentPadding() {
        if (notchBarHeight == -1) return
        if (flRootContainer == null) return
        val originalContentPadding = Rect(
            flRootContainer!!.paddingLeft,
            flRootContainer!!.paddingTop,
            flRootContainer!!.paddingRight,
            flRootContainer!!.paddingBottom
        )
        // Rotation picks the notch edge: 90 gives left, 180 bottom, 270 right, and 0 or an unknown
        // display gives top. For example, height 80 at ROTATION_90 gives (80,0,0,0). Any existing
        // padding is replaced, not added to.
        val newNotchContentPadding = when(window?.decorView?.display?.rotation) {
            Surface.ROTATION_90 -> Rect(notchBarHeight, 0, 0, 0)
            Surface.ROTATION_180 -> Rect(0, 0, 0, notchBarHeight)
            Surface.ROTATION_270 -> Rect(0, 0, notchBarHeight, 0)
            else -> Rect(0, notchBarHeight, 0, 0)
        }
        // Skips setPadding when nothing changed, avoiding a redundant layout pass on repeated
        // inset dispatches.
        if (originalContentPadding != newNotchContentPadding) {
            // 添加内容内边距
            flRootContainer?.setPadding(
                newNotchContentPadding.left,
                newNotchContentPadding.top,
                newNotchContentPadding.right,
                newNotchContentPadding.bottom
            )
        }
    }
}
