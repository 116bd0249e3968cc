package com.brarato.form.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

object TextViewUtil {

    /** Puts a "*" in [color] before the title of a required field, once however often it binds. */
    fun addStarOnText(textView: TextView, color: Int) {
        val text = textView.text ?: ""
        if (text.startsWith("*")) return
        textView.text = SpannableStringBuilder("*").apply {
            setSpan(ForegroundColorSpan(color), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            append(text)
        }
    }
}
