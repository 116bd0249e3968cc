/*
 * A date row whose tap, unless the row is disabled, opens a material date picker bounded by the
 * optional minimum and maximum dates. The picker starts at the current value, or today when there
 * is none. The picked day is stored through the value setter, which notifies listeners and redraws
 * the row. Both the row text and format() use the yyyy-MM-dd pattern.
 */
package com.brarato.form.model

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.brarato.base.cache.ThemeCache
import com.chad.library.adapter.base.BaseViewHolder
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A date row: a tap opens the date picker, bounded by the mini/max dates; the server value is
 * "yyyy-MM-dd".
 */
class DatePickerElement private constructor(tag: String) : Element<Date>(tag, R.layout.lib_form_item_select) {

    private var miniDate: Date? = null
    private var maxDate: Date? = null

    init {
        onClick {
            if (!isDisabled) showPicker()
        }
    }

    fun setMiniDate(date: Date?): DatePickerElement {
        miniDate = date
        return this
    }

    fun setMaxDate(date: Date?): DatePickerElement {
        maxDate = date
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.setText(R.id.titleTxt, title)
        helper.getView<TextView>(R.id.valueTxt).text = value?.let { FORMAT.format(it) } ?: ""
    }

    override fun format(): Any? = value?.let { SimpleDateFormat(FORMAT_PATTERN, Locale.getDefault()).format(it) }

    /**
     * The dialog is shown through the activity's fragment manager, so the form's context must be a
     * FragmentActivity.
     */
    private fun showPicker() {
        val calendar = Calendar.getInstance()
        // Only year, month and day are replaced by the pick, so a value at 14:30 stays at 14:30 on
        // the new day.
        value?.let { calendar.time = it }
        DatePickerDialog.newInstance({ _, year, month, day ->
            calendar.set(year, month, day)
            value = calendar.time
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).apply {
            // Inside apply, the bare names minDate and maxDate set the dialog's limits, so the
            // element's own bounds are qualified with this@.
            this@DatePickerElement.miniDate?.let { minDate = Calendar.getInstance().apply { time = it } }
            this@DatePickerElement.maxDate?.let { maxDate = Calendar.getInstance().apply { time = it } }
            setAccentColor(ThemeCache.primary)
        }.show((context as FragmentActivity).supportFragmentManager, tag)
    }

    companion object {
        private const val FORMAT_PATTERN = "yyyy-MM-dd"
        private val FORMAT = SimpleDateFormat(FORMAT_PATTERN, Locale.getDefault())

        @JvmStatic
        fun createInstance(tag: String) = DatePickerElement(tag)
    }
}
