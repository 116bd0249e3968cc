package com.brarato.base.utils

import java.text.DecimalFormat

object NumberUtils {
    private const val PATTERN = ",##0.00"

    /**
     * Comma grouped with two decimals: 1234.5 gives "1,234.50".
     */
    fun formatNum(num: Number): String = DecimalFormat(PATTERN).format(num)

    /**
     * Reads text written by formatNum back; null or empty gives 0.
     */
    fun parse(text: String?): Number {
        if (text.isNullOrEmpty()) return 0
        return DecimalFormat(PATTERN).parse(text) ?: 0
    }
}
