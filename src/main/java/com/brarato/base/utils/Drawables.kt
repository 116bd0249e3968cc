/*
 * Small builders for drawables: shape configures a fresh GradientDrawable through a lambda, and
 * selector pairs a checked and a fallback drawable in one state list.
 */
package com.brarato.base.utils

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable

fun shape(init: GradientDrawable.() -> Unit): GradientDrawable = GradientDrawable().apply(init)

fun GradientDrawable.setSolid(color: Int) = setColor(color)

/**
 * The first drawable shows while checked, the second otherwise.
 */
fun selector(checked: Drawable, normal: Drawable): StateListDrawable = StateListDrawable().apply {
    addState(intArrayOf(android.R.attr.state_checked), checked)
    // The empty state set matches every state, so it must follow the checked entry or it would
    // always be picked.
    addState(intArrayOf(), normal)
}
