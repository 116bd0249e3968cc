package com.brarato.filter.elements

/**
 * Marks the int that tags a filter view.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class FilterTag
