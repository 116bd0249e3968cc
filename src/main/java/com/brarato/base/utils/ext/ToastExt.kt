/*
 * Shows one-line status toasts anywhere in the app: errors on a pink band and messages on a green
 * band, both full width at the top of the screen. A single file-level toast reference lets each
 * call cancel the previous toast before showing its own, so messages replace each other rather
 * than queue. The String overloads ignore empty text; the resource-id overloads do not check.
 */
package com.brarato.base.utils.ext

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.brarato.base.R
import com.brarato.base.context.AppProvider

private var toast: Toast? = null

private val context by lazy {
    AppProvider.context
}

fun showError(msg: String) {
    if (msg.isEmpty()) return
    toast?.cancel()
    toast = showToast(msg, R.color.labelPink)
}

fun showError(@StringRes msg: Int) {
    toast?.cancel()
    toast = showToast(context.getString(msg), R.color.labelPink)
}

fun showMsg(msg: String) {
    if (msg.isEmpty()) return
    toast?.cancel()
    toast = showToast(msg, R.color.labelGreen)
}

fun showMsg(@StringRes msg: Int) {
    toast?.cancel()
    toast = showToast(context.getString(msg), R.color.labelGreen)
}

/**
 * Builds a custom view, a 48dp-high strip of centered white 16sp text on the given color resource,
 * wraps it in a LinearLayout, and shows it.
 */
private fun showToast(msg: String, @ColorRes color: Int): Toast {

    val tv = TextView(context).apply {
        layoutParams = ViewGroup.LayoutParams(matchParent(), 48.dp)
        gravity = Gravity.CENTER
        setTextColor(-0x1)
        textSize = 16f
        setBackgroundColor(ContextCompat.getColor(context, color))
        text = msg
    }

    val view = LinearLayout(context)
    view.addView(tv)

    val toast = Toast(context)
    toast.duration = Toast.LENGTH_SHORT
    toast.view = view
    toast.setGravity(
        Gravity.TOP or Gravity.CLIP_VERTICAL or Gravity.FILL_HORIZONTAL,
        0, 0
    )
    toast.show()
    return toast
}
