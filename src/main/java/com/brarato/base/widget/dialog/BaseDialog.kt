/*
 * Base for the app's dialogs. After AlertDialog creates its window, it stretches the window to
 * full width with wrapped height. It then applies the gravity, dim amount and window animation
 * that subclasses supply through the three open hooks.
 */
package com.brarato.base.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.brarato.base.R

abstract class BaseDialog(context: Context) : AlertDialog(context, R.style.Dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWindow()
    }

    private fun setWindow() {
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.gravity = gravity()
        lp?.dimAmount = alpha()
        window?.attributes = lp
        // -1 means no custom animation, so the style's default applies.
        if (anim() != -1) window?.setWindowAnimations(anim())
    }

    open fun gravity(): Int = Gravity.CENTER

    open fun alpha(): Float = 0.5f

    open fun anim(): Int = -1
}
