/*
 * Pixel and screen-size helpers that read the application context's display metrics, so
 * AppProvider must have started first.
 */
package com.brarato.base.utils.ext

import android.view.ViewGroup
import com.brarato.base.context.AppProvider

private val density: Float get() = AppProvider.context.resources.displayMetrics.density

val Int.dp: Int @JvmName("intDpValue") get() = getDp(this)

val Float.dp: Float @JvmName("floatDpValue") get() = getDp(this)

/**
 * Rounds to the nearest pixel: 10 at density 2.75 gives 27.5 + 0.5 = 28.
 */
fun getDp(value: Int): Int = (value * density + 0.5f).toInt()

/**
 * Not rounded, unlike the Int form.
 */
fun getDp(value: Float): Float = value * density

@JvmName("intDp")
fun Int.getDp(): Int = getDp(this)

fun matchParent(): Int = ViewGroup.LayoutParams.MATCH_PARENT

fun wrapContent(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

fun screenWidth(): Int = AppProvider.context.resources.displayMetrics.widthPixels

fun screenHeight(): Int = AppProvider.context.resources.displayMetrics.heightPixels
