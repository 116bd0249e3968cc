package com.brarato.ext

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import com.brarato.base.cache.ThemeCache

/**
 * The parts joined in order, keeping their spans.
 */
class RichText(vararg parts: CharSequence) : SpannableStringBuilder() {
    init {
        parts.forEach { append(it) }
    }
}

/**
 * The text in the given colour, calling onClick when tapped. The TextView needs LinkMovementMethod.
 */
fun String.click(@ColorInt color: Int, underline: Boolean = true, onClick: () -> Unit): CharSequence {
    val span = object : ClickableSpan() {
        override fun onClick(widget: View) {
            onClick()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = underline
        }
    }
    return SpannableString(this).apply {
        setSpan(span, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/**
 * The text in the theme colour.
 */
fun CharSequence.getPrimary(): CharSequence {
    return SpannableString(this).apply {
        setSpan(ForegroundColorSpan(ThemeCache.primary), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

fun TextView.setTxtColor(@ColorRes color: Int) {
    setTextColor(findColor(color))
}

/**
 * color is "#RRGGBB" or "#AARRGGBB".
 */
fun TextView.setTxtColor(color: String) {
    setTextColor(Color.parseColor(color))
}

/** Returns the watcher it adds, so that a rebound row can remove it again. */
fun EditText.afterTextChanged(action: (Editable?) -> Unit): TextWatcher {
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            action(s)
        }
    }
    addTextChangedListener(watcher)
    return watcher
}

fun getNumTypeface(context: Context): Typeface {
    return Typeface.createFromAsset(context.assets, "fonts/din_pro_medium.ttf")
}
