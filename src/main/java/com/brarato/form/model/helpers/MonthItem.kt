package com.brarato.form.model.helpers

/**
 * One quick-pick label of a date range: the month count and its text (12 to "一年"), and whether
 * it is the chosen one.
 */
class MonthItem(val month: Pair<Int, String>, var isSelected: Boolean = false)
