package com.brarato.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps symbols out of a text field: letters, digits, CJK and spaces pass.
 */
class SymbolFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val text = source.subSequence(start, end)
        return if (text.all { it.isLetterOrDigit() || it.isWhitespace() }) null else ""
    }
}
