package com.brarato.ext

import android.annotation.SuppressLint
import android.text.InputFilter
import android.view.MotionEvent
import android.widget.EditText

/**
 * A tap on the end icon (the clear icon of the search box) empties the text.
 */
@SuppressLint("ClickableViewAccessibility")
fun EditText.setOnIconClickEmpty() {
    setOnTouchListener { _, event ->
        val icon = compoundDrawablesRelative[2] ?: compoundDrawables[2]
        if (icon != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - paddingRight - icon.intrinsicWidth
        ) {
            setText("")
            true
        } else false
    }
}

/**
 * Allows at most [decimal] digits after the decimal point.
 */
fun EditText.keepDecimal(decimal: Int) {
    filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        if (result.substringAfter('.', "").length > decimal) "" else null
    })
}
