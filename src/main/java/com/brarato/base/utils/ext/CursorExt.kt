/*
 * Gives an EditText a cursor in the theme's primary color. On Android 10 (Q) and later it builds a
 * thin rounded shape drawable and assigns it through the public textCursorDrawable property. On
 * older versions it reaches into TextView and its editor by reflection to recolor the cursor
 * drawable the view already uses. Any reflection failure is caught and printed, and the default
 * cursor stays.
 */
package com.brarato.base.utils.ext

import android.content.res.Resources
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil

fun EditText.setCursorThemeColor() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val drawable = ResourceUtil.createShapeDrawable(
            width = 1.5f,
            height = 10f,
            cornerRadius = 16f,
            fillColor = ThemeCache.primary,
        )
        textCursorDrawable = drawable
    } else {
        setCursorColor(this, ThemeCache.primary)
    }
}

// Tints the cursor through TextView's private fields, as older platforms offer no public API for it
private fun setCursorColor(editText: EditText, color: Int) {
    try {
        // Reads the resource id of the cursor drawable the view currently uses, so the tinted copy
        // keeps its original shape.
        val field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
        field.isAccessible = true
        val drawableResId = field.getInt(editText)

        val editorField = TextView::class.java.getDeclaredField("mEditor")
        editorField.isAccessible = true
        val editor = editorField.get(editText)

        val editorClass: Class<*> = editor.javaClass
        // From Android 9 (P) on, the editor keeps a single drawable under mDrawableForCursor;
        // before that it keeps an array under mCursorDrawable.
        val drawableForCursorField = editorClass.getDeclaredField(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) "mDrawableForCursor" else "mCursorDrawable"
        )
        drawableForCursorField.isAccessible = true
        // Below P the field holds an array, so both slots get the same tinted drawable.
        val drawables = arrayOfNulls<Drawable>(2)
        val resources: Resources = editText.context.resources
        val drawable: Drawable? = ResourcesCompat.getDrawable(resources, drawableResId, null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable?.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_IN)
        } else {
            drawable?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
        drawables[0] = drawable
        drawables[1] = drawable
        // The value's type must match the field: a single drawable on P and later, the array below
        // P. A mismatch makes Field.set throw, and the catch only prints it.
        drawableForCursorField[editor] =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) drawable else drawables
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
