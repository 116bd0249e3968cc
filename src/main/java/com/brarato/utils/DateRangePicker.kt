/*
 * Wraps DatePickerDialog. The setters return this for chaining and must run before show(), because
 * show() reads min, max and the disabled lists only at that point. A picked day is rebuilt at
 * midnight and checked against the disabled ranges and single days. For a taken day, a toast is
 * shown and onPick is not called.
 */
package com.brarato.utils

import android.app.DatePickerDialog
import android.content.Context
import android.widget.Toast
import java.util.Calendar
import java.util.Date

/**
 * A date picker limited to a range, refusing days that are taken.
 */
class DateRangePicker(private val context: Context, private val selected: Date) {

    private var min: Date? = null
    private var max: Date? = null
    private var disableRanges: List<DateRange>? = null
    private var disabledDays: Array<Date>? = null

    fun setRange(min: Date?, max: Date?) = apply {
        this.min = min
        this.max = max
    }

    fun setDisableRange(ranges: List<DateRange>?) = apply { disableRanges = ranges }

    fun setDisabledDays(days: Array<Date>?) = apply { disabledDays = days }

    fun show(onPick: (Date) -> Unit) {
        val calendar = Calendar.getInstance().apply { time = selected }
        val dialog = DatePickerDialog(context, { _, year, month, day ->
            val date = Calendar.getInstance().apply { set(year, month, day, 0, 0, 0); set(Calendar.MILLISECOND, 0) }.time
            if (isDisabled(date)) {
                Toast.makeText(context, "该日期已被占用", Toast.LENGTH_SHORT).show()
            } else {
                onPick(date)
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        // minDate and maxDate take epoch milliseconds, and a null bound leaves the picker open on
        // that side.
        min?.let { dialog.datePicker.minDate = it.time }
        max?.let { dialog.datePicker.maxDate = it.time }
        dialog.show()
    }

    /**
     * Each disabled day becomes a one-day DateRange, so only its calendar day counts. A day stored
     * with an afternoon time still blocks every pick of that day.
     */
    private fun isDisabled(date: Date): Boolean {
        return disableRanges?.any { it.contains(date) } == true ||
            disabledDays?.any { DateRange(format(it), format(it)).contains(date) } == true
    }

    private fun format(date: Date) = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(date)
}
