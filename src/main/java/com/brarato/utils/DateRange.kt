package com.brarato.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A period of days (yyyy-MM-dd, both ends included) that can not be picked.
 */
class DateRange(startDate: String?, endDate: String?) {

    private val start: Date? = parse(startDate)
    private val end: Date? = parse(endDate)

    /** Whether the day of [date] lies in the period; an open end reaches without limit. */
    fun contains(date: Date): Boolean {
        val day = parse(format(date)) ?: return false
        return (start == null || !day.before(start)) && (end == null || !day.after(end))
    }

    private fun parse(text: String?): Date? =
        text?.takeIf { it.length >= 10 }?.let { SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(it.substring(0, 10)) }

    private fun format(date: Date) = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date)
}
