/*
 * A date-and-time row. A tap, unless the row is disabled, opens a date dialog, and picking a day
 * opens a time dialog. Only the time choice stores the value. The row shows minutes, while
 * format() also sends seconds, which a pick sets to zero.
 */
package com.brarato.form.model

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import com.brarato.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A date and time row: a tap picks the day, then the time. Sent as "yyyy-MM-dd HH:mm:ss".
 */
class DateAndTimePickerElement private constructor(tag: String) :
    BasePickerElement<Date>(tag, R.layout.lib_form_item_select) {

    companion object {
        fun newInstance(tag: String) = DateAndTimePickerElement(tag)
    }

    init {
        onClick {
            if (!isDisabled) pick()
        }
    }

    override fun getDisplayValue(): String? =
        value?.let { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(it) }

    override fun format(): Any? =
        value?.let { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(it) }

    private fun pick() {
        // Both dialogs start at the current value, or at now when there is none.
        val c = Calendar.getInstance().apply { time = value ?: Date() }
        DatePickerDialog(context, { _, y, m, d ->
            TimePickerDialog(context, { _, h, min ->
                c.set(y, m, d, h, min, 0)
                // Cancelling either dialog leaves the value unchanged, because only this callback
                // assigns it.
                value = c.time
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show()
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
    }
}
