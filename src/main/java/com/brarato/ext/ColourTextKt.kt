package com.brarato.ext

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.brarato.R
import com.brarato.base.cache.ThemeCache

// A text in one of the app's colours, as a part of a RichText or a label.

private fun String.inColour(colour: Int): CharSequence =
    SpannableString(this).apply { setSpan(ForegroundColorSpan(colour), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

/** In the alert colour (a required mark). */
val String.alert: CharSequence get() = inColour(findColor(R.color.alert))

/** In the dark text colour. */
val String.dark: CharSequence get() = inColour(findColor(R.color.fontDark))

/** In the light text colour (a disabled title). */
val String.light: CharSequence get() = inColour(findColor(R.color.fontLight))

/** In the theme's primary colour. */
val String.primary: CharSequence get() = inColour(ThemeCache.getPrimary())
