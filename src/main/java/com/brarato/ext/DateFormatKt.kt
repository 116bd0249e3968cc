/*
 * Extension helpers that format and parse dates with SimpleDateFormat in the default locale, and
 * shift or snap Date values through a new Calendar made on each call. Each arithmetic helper
 * copies the receiver's time into its own Calendar, changes one field and returns a new Date, so
 * the receiver is left unchanged.
 */
package com.brarato.ext

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun Date.format(format: String = "yyyy-MM-dd"): String {
    return SimpleDateFormat(format, Locale.getDefault()).format(this)
}

/**
 * SimpleDateFormat.format takes the Long as epoch milliseconds.
 */
fun Long.format(format: String = "yyyy-MM-dd"): String {
    return SimpleDateFormat(format, Locale.getDefault()).format(this)
}

/**
 * Returns null only on ParseException; parsing starts at the beginning and need not consume the
 * whole string, so text after a valid prefix is ignored.
 */
fun String.toDate(format: String = "yyyy-MM-dd"): Date? {
    return try {
        SimpleDateFormat(format, Locale.getDefault()).parse(this)
    } catch (e: ParseException) {
        null
    }
}

fun Date.calendar() = Calendar.getInstance().apply { time = this@calendar }

operator fun Date.plus(days: Int): Date {
    val instance = Calendar.getInstance()
    instance.time = this
    instance.add(Calendar.DATE, days)
    return instance.time
}

/**
 * The count is negated, so minus(-2) moves two days forward.
 */
operator fun Date.minus(days: Int): Date {
    val instance = Calendar.getInstance()
    instance.time = this
    instance.add(Calendar.DATE, -days)
    return instance.time
}

fun Date.addMillis(millis: Int): Date {
    val instance = Calendar.getInstance()
    instance.time = this
    instance.add(Calendar.MILLISECOND, millis)
    return instance.time
}

/**
 * Monday is made the week start before DAY_OF_WEEK is set, so a Sunday moves back to the Monday
 * before it rather than ahead to the next one; the time of day is kept.
 */
fun Date.firstDayOfWeek(): Date {
    val calendar = Calendar.getInstance()
    calendar.firstDayOfWeek = Calendar.MONDAY
    calendar.time = this
    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
    return calendar.time
}

fun Date.firstDayOfMonth(monthAdd: Int = 0): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    calendar.add(Calendar.MONTH, monthAdd)
    // The minimum is read after the month shift; on the 31st with monthAdd 1, add first clamps to
    // the next month's last day, and then the day is set to 1.
    calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DATE))
    return calendar.time
}

fun Date.lastDayOfMonth(monthAdd: Int = 0): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    calendar.add(Calendar.MONTH, monthAdd)
    // The maximum is read after the shift, so a February target gives 28 or 29 depending on the
    // year; the time of day is kept.
    calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE))
    return calendar.time
}

fun Date.firstDayOfYear(): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    calendar.set(Calendar.DAY_OF_YEAR, 1)
    return calendar.time
}
