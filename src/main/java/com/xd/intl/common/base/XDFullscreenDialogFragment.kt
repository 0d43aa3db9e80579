/*
 * Full-screen dialog base that adds the notch height to the padding of the subclass's title bar
 * and content containers. The notch is placed on the edge given by the display rotation.
 * onViewCreated creates a DisplayListener and posts fitsNotchWindow to run later on the UI thread.
 * fitsNotchWindow reads the notch height and snapshots both views' original padding once, then
 * applies offsets for the current rotation. onStart registers the listener so rotations reapply
 * the same offsets, and onDestroyView unregisters it. Offsets are always added to the snapshot,
 * never to the current padding, so repeated calls do not accumulate.
 */
package com.xd.intl.common.base

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.view.Surface
import android.view.View
import com.xd.intl.common.utils.NotchUtils

/**
 * 基于 [DialogFragment] 的全屏 Dialog 基类 DialogFragment, 以复用某些基础样式
 * 1、适配三方刘海屏安全区域，以适配大多数异形屏
 */
@Suppress("unused")
abstract class XDFullscreenDialogFragment : BaseDialogFragment() {

    /**
     * 标题栏容器 View
     */
    abstract val titleBarContainerView: View?

    /**
     * 内容容器 View
     */
    abstract val contentContainerView: View?

    /**
     * title bar view 的原始 padding 数组: [left, top, right, bottom]
     */
    private val titleBarOriginPaddingArray by lazy { IntArray(4) { -1 } }

    /**
     * 内容 view 的原始 padding 数组: [left, top, right, bottom]
     */
    private val contentContainerPaddingArray by lazy { IntArray(4) { -1 } }

    /**
     * 适配刘海屏安全区域需要的内边距数值
     */
    private var notchBarHeight: Int = -1

    /**
     * Created in onViewCreated; it stays null if onStart runs before that, in which case nothing
     * is registered.
     */
    private var displayListener: DisplayManager.DisplayListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 适配三方刘海屏安全区域，以适配大多数异形屏
        setupDisplayListener()
        view.let {
            // Posting runs fitsNotchWindow after onViewCreated returns, once the subclass has had
            // a chance to create its container views.
            it.post {
                fitsNotchWindow()
            }
        }
    }

    override fun onStart() {
        // 调整对话框大小
        setupDialogSize()
        // A null handler makes DisplayManager deliver callbacks on the calling thread's looper,
        // which here is the main thread.
        super.onStart()
        // 屏幕旋转时调整安全区域（注册 DisplayListener）
        this.displayListener?.let { it ->
            (activity.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager)?.registerDisplayListener(it, null)
        }
    }

    private fun setupDisplayListener() {
        displayListener = object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) {/* ignore */}

            override fun onDisplayRemoved(displayId: Int) {/* ignore */}

            override fun onDisplayChanged(displayId: Int) {
                dialog?.window?.decorView?.let { decorView ->
                    if (decorView.display.displayId == displayId) {
                        // Same mapping as fitsNotchWindow. At 90 and 270 both views shift, while
                        // at 0 and 180 only the title bar gets the notch offset. With notch 80 at
                        // ROTATION_270 and original title bar padding (16,0,16,0), the result is
                        // (16,0,96,0).
                        when (decorView.display.rotation) {
                            Surface.ROTATION_90 -> {
                                setTitleBarPadding(notchBarHeight, 0, 0, 0)
                                setContentPadding(notchBarHeight, 0, 0, 0)
                            }
                            Surface.ROTATION_180 -> {
                                setTitleBarPadding(0, 0, 0, notchBarHeight)
                                setContentPadding(0, 0, 0, 0)
                            }
                            Surface.ROTATION_270 -> {
                                setTitleBarPadding(0, 0, notchBarHeight, 0)
                                setContentPadding(0, 0, notchBarHeight, 0)
                            }
                            Surface.ROTATION_0 -> {
                                setTitleBarPadding(0, notchBarHeight, 0, 0)
                                setContentPadding(0, 0, 0, 0)
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * 适配不同形状的刘海屏安全区域
     */
    private fun fitsNotchWindow() {
        // If the activity is null, the height stays -1 and is retried on the next call.
        if (notchBarHeight == -1) {
            activity?.let {
                notchBarHeight = NotchUtils.getNotchHeight(it)
            }
        }
        // 标题栏容器适配
        calculateTitleBarHeight()
        // 内容栏容器适配
        calculateContentContainerHeight()
        // A null rotation, for example with no display attached, leaves all padding untouched.
        when (activity?.window?.decorView?.display?.rotation) {
            Surface.ROTATION_90 -> {
                setTitleBarPadding(notchBarHeight, 0, 0, 0)
                setContentPadding(notchBarHeight, 0, 0, 0)
            }
            Surface.ROTATION_180 -> {
                setTitleBarPadding(0, 0, 0, notchBarHeight)
                setContentPadding(0, 0, 0, 0)
            }
            Surface.ROTATION_270 -> {
                setTitleBarPadding(0, 0, notchBarHeight, 0)
                setContentPadding(0, 0, notchBarHeight, 0)
            }
            Surface.ROTATION_0 -> {
                setTitleBarPadding(0, notchBarHeight, 0, 0)
                setContentPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * 计算并设置标题栏适配安全区域 padding 数值
     */
    private fun calculateTitleBarHeight() {
        // 获取设置的标题栏容器 padding
        if (titleBarOriginPaddingArray[0] == -1) {
            // Captured only while index 0 still holds -1, so the first real padding becomes the
            // fixed base. If the view is null at that moment, capture is retried on the next call.
            titleBarContainerView?.let {
                titleBarOriginPaddingArray[0] = it.paddingLeft
                titleBarOriginPaddingArray[1] = it.paddingTop
                titleBarOriginPaddingArray[2] = it.paddingRight
                titleBarOriginPaddingArray[3] = it.paddingBottom
            }
        }
    }


    /**
     * 计算并设置内容栏适配安全区域 padding 数值
     */
    private fun calculateContentContainerHeight() {
        // 获取设置的内容容器 padding
        if (contentContainerPaddingArray[0] == -1) {
            // Same one-time snapshot as for the title bar, so content offsets are also added to
            // the original padding.
            contentContainerView?.let {
                contentContainerPaddingArray[0] = it.paddingLeft
                contentContainerPaddingArray[1] = it.paddingTop
                contentContainerPaddingArray[2] = it.paddingRight
                contentContainerPaddingArray[3] = it.paddingBottom
            }
        }
    }

    /**
     * 设置标题栏的 padding，在原始 padding 上增加 left、top、right、bottom
     */
    private fun setTitleBarPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Adds the offset to the snapshot rather than to the current padding, so switching from 90
        // to 270 moves the notch gap instead of stacking it.
        val paddingLeft = titleBarOriginPaddingArray[0] + left
        val paddingTop  = titleBarOriginPaddingArray[1] + top
        val paddingRight   = titleBarOriginPaddingArray[2] + right
        val paddingBottom = titleBarOriginPaddingArray[3] + bottom
        titleBarContainerView?.let {
            it.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        }
    }

    /**
     * 设置内容容器的 padding，在原始 padding 上增加 left、top、right、bottom
     */
    private fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        val paddingLeft = contentContainerPaddingArray[0] + left
        val paddingTop  = contentContainerPaddingArray[1] + top
        val paddingRight   = contentContainerPaddingArray[2] + right
        val paddingBottom = contentContainerPaddingArray[3] + bottom
        contentContainerView?.let {
            it.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        }
    }

    /**
     * Unregistering here stops rotation callbacks from touching views that no longer exist.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 屏幕旋转时调整安全区域（注销 DisplayListener）
        this.displayListener?.let { it ->
            (activity.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager)?.unregisterDisplayListener(it)
        }
    }
}
