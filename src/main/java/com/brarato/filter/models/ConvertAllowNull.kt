package com.brarato.filter.models

/**
 * Like Convert, for a value that may be null (a filter with nothing selected).
 */
fun interface ConvertAllowNull<T, R> {
    fun convert(value: T?): R

    fun apply(value: T?): R = convert(value)
}
