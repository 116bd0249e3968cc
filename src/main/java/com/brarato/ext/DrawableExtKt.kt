/*
 * Extensions that place compound drawables on a TextView's edges by resource id, tint views and
 * drawables with a color that defaults to ThemeCache.primary, and load drawables through the
 * application context held by AppProvider.
 */
package com.brarato.ext

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.brarato.base.cache.ThemeCache
import com.brarato.base.context.AppProvider

/**
 * Setting one edge passes 0 for the other three, which clears any drawable already set there.
 */
fun TextView.setDrawableStart(@DrawableRes id: Int) {
    setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0)
}

fun TextView.setDrawableTop(@DrawableRes id: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0)
}

fun TextView.setDrawableEnd(@DrawableRes id: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0)
}

fun TextView.setDrawableBottom(@DrawableRes id: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, id)
}

fun TextView.setDrawableNull() {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
}

/**
 * Unlike the View overload below, this tints the image itself, not the background, and always uses
 * the primary color.
 */
fun ImageView.setTintColor() {
    imageTintList = ColorStateList.valueOf(ThemeCache.primary)
}

fun View.setTintColor(@ColorInt id: Int = ThemeCache.primary) {
    backgroundTintList = ColorStateList.valueOf(id)
}

/**
 * Keep and use the returned drawable, because DrawableCompat.wrap may return a different object
 * from the receiver, and the tint is set on that object.
 */
fun Drawable.setTintDrawable(@ColorInt id: Int = ThemeCache.primary): Drawable {
    val wrappedDrawable = DrawableCompat.wrap(this)
    DrawableCompat.setTintList(
        wrappedDrawable,
        ColorStateList.valueOf(id)
    )
    return wrappedDrawable
}

/**
 * Resolves the resource against the application context, so themed attributes follow the
 * application theme rather than any activity's theme.
 */
fun findDrawable(@DrawableRes id: Int): Drawable? {
    return ContextCompat.getDrawable(AppProvider.context, id)
}
