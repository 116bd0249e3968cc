package com.brarato.base.widget.popupwindow

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

/**
 * The content of a popup window: [layoutId] inflated in [activity], its views wired by [initPop]
 * each time PopupWindowManager shows it.
 */
abstract class BasePop(val activity: Activity, private val layoutId: Int) {

    private var onDismissListener: PopupWindow.OnDismissListener? = null

    abstract fun initPop(popupView: View, popupWindow: PopupWindow)

    fun setOnDismissListener(listener: PopupWindow.OnDismissListener?) {
        onDismissListener = listener
    }

    /** A new window of the given size holding a fresh copy of the layout; a tap outside closes it. */
    fun createPopupWindow(width: Int, height: Int): PopupWindow {
        val popupView = LayoutInflater.from(activity).inflate(layoutId, null)
        val popupWindow = PopupWindow(popupView, width, height, true)
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.setOnDismissListener(onDismissListener)
        initPop(popupView, popupWindow)
        return popupWindow
    }
}
