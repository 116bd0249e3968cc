package com.brarato.ui.form

/**
 * The value of a DateInputImageElement: a date ("yyyy-MM-dd") and the number typed beside it.
 */
data class DateInputBean(val date: String, var input: String?)
