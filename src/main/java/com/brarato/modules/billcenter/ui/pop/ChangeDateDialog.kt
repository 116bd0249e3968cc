/*
 * Shows the platform date picker opened at deadLine, or at today when deadLine is null or fails to
 * parse, and passes the chosen day to onPicked in the same yyyy-MM-dd pattern.
 */
package com.brarato.modules.billcenter.ui.pop

import android.app.DatePickerDialog
import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Picks a bill's new deadline, starting from the current one, and hands it on as yyyy-MM-dd.
 */
class ChangeDateDialog(private val context: Context, private val deadLine: String?) {

    fun show(onPicked: (String) -> Unit) {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val calendar = Calendar.getInstance()
        // runCatching turns a parse failure into null, which leaves the calendar at the current
        // time.
        deadLine?.let { runCatching { format.parse(it) }.getOrNull() }?.let { calendar.time = it }
        DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            onPicked(format.format(calendar.time))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).apply {
            setTitle("修改账单日期")
        }.show()
    }
}
