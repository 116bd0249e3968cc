package com.brarato.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets through only a number with at most integerMax digits before the point and decimalMax after.
 */
class DecimalFilter(private val integerMax: Int, private val decimalMax: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        val pattern = Regex("\\d{0,$integerMax}(\\.\\d{0,$decimalMax})?")
        return if (result.matches(pattern)) null else ""
    }
}
