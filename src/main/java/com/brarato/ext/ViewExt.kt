package com.brarato.ext

import android.animation.ObjectAnimator
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.LinearInterpolator
import com.brarato.base.utils.ext.getDp

/**
 * false gives GONE, so the view takes no space.
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

@JvmName("setViewVisible")
fun setVisible(view: View, visible: Boolean) {
    view.setVisible(visible)
}

var View.visible: Boolean
    get() = visibility == View.VISIBLE
    @JvmName("setVisibleValue") set(value) = setVisible(value)

/**
 * Clips the view to a rounded rectangle; radius is in dp.
 */
fun View.setCorner(radius: Float) {
    val px = getDp(radius)
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, px)
        }
    }
    clipToOutline = true
}

@JvmName("setViewCorner")
fun setCorner(view: View, radius: Float) {
    view.setCorner(radius)
}

fun View.onClick(action: () -> Unit) {
    setOnClickListener { action() }
}

fun View.onClick(listener: View.OnClickListener) {
    setOnClickListener(listener)
}

/**
 * Turns the view endlessly, one turn per duration (ms). The caller stops it with end().
 */
fun View.rotateRepeat(duration: Long): ObjectAnimator {
    return ObjectAnimator.ofFloat(this, "rotation", 0f, 359f).apply {
        repeatCount = ObjectAnimator.INFINITE
        interpolator = LinearInterpolator()
        setDuration(duration)
        start()
    }
}
