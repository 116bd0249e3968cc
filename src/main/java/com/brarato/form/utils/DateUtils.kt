package com.brarato.form.utils

import java.util.Calendar
import java.util.Date

object DateUtils {

    /**
     * Every day from [start] to [end], both included, one Calendar each at midnight. Empty when
     * either end is missing or the end lies before the start.
     */
    fun dateRangeToCalendars(start: Date?, end: Date?): List<Calendar> {
        val list = mutableListOf<Calendar>()
        if (start == null || end == null) return list
        val day = midnight(start)
        val last = midnight(end)
        while (!day.after(last)) {
            list.add(day.clone() as Calendar)
            day.add(Calendar.DATE, 1)
        }
        return list
    }

    /**
     * The other end of a span of [month] months that begins (month > 0) or ends (month < 0) on
     * [date], today when null: 2020-03-01 with 12 gives 2021-02-28, and 2021-02-28 with -12
     * gives 2020-03-01 back.
     */
    fun getDateStrLastMonthDate(date: Date?, month: Int): Date {
        val calendar = Calendar.getInstance().apply { time = date ?: Date() }
        if (month >= 0) {
            calendar.add(Calendar.MONTH, month)
            calendar.add(Calendar.DATE, -1)
        } else {
            calendar.add(Calendar.DATE, 1)
            calendar.add(Calendar.MONTH, month)
        }
        return calendar.time
    }

    /** Whether [time] (milliseconds) falls on today's date. */
    fun isToday(time: Long): Boolean {
        val day = Calendar.getInstance().apply { timeInMillis = time }
        val now = Calendar.getInstance()
        return day[Calendar.YEAR] == now[Calendar.YEAR] && day[Calendar.DAY_OF_YEAR] == now[Calendar.DAY_OF_YEAR]
    }

    private fun midnight(date: Date): Calendar = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}
