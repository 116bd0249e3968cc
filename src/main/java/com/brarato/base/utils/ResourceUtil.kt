/*
 * Builds drawables and colour lists in code. The two rectangle builders turn dp arguments into
 * pixels with getDp before they set size, corners and stroke. The two state builders put the
 * checked or given state ahead of a catch-all fallback entry.
 */
package com.brarato.base.utils

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import com.brarato.base.utils.ext.getDp
import kotlin.math.roundToInt

object ResourceUtil {
    /**
     * A rectangle; sizes are in dp. A null argument leaves that attribute unset.
     */
    fun createShapeDrawable(
        width: Float? = null,
        height: Float? = null,
        cornerRadius: Float? = null,
        strokeWidth: Float? = null,
        strokeColor: Int? = null,
        fillColor: Int? = null
    ): GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        if (width != null || height != null) {
            // A size left null becomes -1. For example, width 100 with no height at density 2.0
            // gives setSize(200, -1).
            setSize(width?.let { getDp(it).roundToInt() } ?: -1, height?.let { getDp(it).roundToInt() } ?: -1)
        }
        cornerRadius?.let { setCornerRadius(getDp(it)) }
        // A stroke is drawn only when strokeWidth is given. Without strokeColor it is transparent,
        // and strokeColor alone draws nothing.
        strokeWidth?.let { setStroke(getDp(it).roundToInt(), strokeColor ?: Color.TRANSPARENT) }
        fillColor?.let { setColor(it) }
    }

    /**
     * A rectangle with each corner rounded on its own; sizes are in dp.
     */
    fun createCornerDrawable(
        cornerTopLeft: Float = 0f,
        cornerTopRight: Float = 0f,
        cornerBottomRight: Float = 0f,
        cornerBottomLeft: Float = 0f,
        bgColor: Int? = null,
        strokeWidth: Float? = null,
        strokeColor: Int? = null
    ): GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        val tl = getDp(cornerTopLeft)
        val tr = getDp(cornerTopRight)
        val br = getDp(cornerBottomRight)
        val bl = getDp(cornerBottomLeft)
        // cornerRadii takes an x and a y radius for each corner, clockwise from top left, so each
        // value appears twice.
        cornerRadii = floatArrayOf(tl, tl, tr, tr, br, br, bl, bl)
        strokeWidth?.let { setStroke(getDp(it).roundToInt(), strokeColor ?: Color.TRANSPARENT) }
        bgColor?.let { setColor(it) }
    }

    /**
     * selected shows while the view is in state (checked by default), normal otherwise.
     */
    fun getSelectedDrawable(
        selected: Drawable,
        normal: Drawable,
        state: Int = android.R.attr.state_checked
    ): StateListDrawable = StateListDrawable().apply {
        addState(intArrayOf(state), selected)
        // The empty set matches every state, so it comes last as the fallback.
        addState(intArrayOf(), normal)
    }

    /**
     * checked while the view is checked, normal otherwise.
     */
    fun getSelectedCheckColor(checked: Int, normal: Int): ColorStateList = ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
        intArrayOf(checked, normal)
    )
}
