/*
 * Formats numbers to text with DecimalFormat patterns.
 */
package com.brarato.ext

import java.text.DecimalFormat

/**
 * 按照逗号分隔
 */
fun Any.formatNum(): String {
    // Two fixed decimals with grouping, so 1234567.891 becomes "1,234,567.89".
    val myFormatter = DecimalFormat(",##0.00")
    return myFormatter.format(this)
}

/**
 * 不按照逗号分隔
 */
fun Any.formatAllNum(): String {
    val myFormatter = DecimalFormat("#######0.00")
    return myFormatter.format(this)
}

/**
 * 按照逗号分隔，不保留小数
 */
fun Any.formatInt(): String {
    val myFormatter = DecimalFormat(",###")
    return myFormatter.format(this)
}
