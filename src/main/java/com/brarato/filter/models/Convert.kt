package com.brarato.filter.models

/**
 * Turns a filter value into something else (display text). apply is what callers use; convert is
 * what an implementation gives.
 */
fun interface Convert<T, R> {
    fun convert(value: T): R

    fun apply(value: T): R = convert(value)
}
