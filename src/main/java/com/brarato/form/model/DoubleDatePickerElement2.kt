/*
 * A form element holding a DoubleDate range, edited either through two date fields that open a
 * material date picker or through a horizontal list of month shortcuts. Tapping a shortcut selects
 * only that MonthItem and derives the missing date from its month number through DateUtils, while
 * picking a date in the dialog clears every shortcut selection. Each change gives value a new
 * DoubleDate and calls reload(). The months list is shared with the adapter, so selection flags
 * are changed in place before the adapter is refreshed.
 */
package com.brarato.form.model

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.brarato.form.R
import com.brarato.form.adapter.DatePickerAdapter
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.MonthItem
import com.brarato.form.utils.DateUtils
import com.brarato.form.utils.TextViewUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DoubleDatePickerElement2(tag: String, val months: MutableList<MonthItem>) :
    Element<DoubleDate>(tag) {
    private var startTitle = "开始时间"
    private var endTitle = "结束时间"

    /**
     * A disabled side is shown in the light colour, and a click on it does nothing.
     */
    private var startDisable = false
    private var endDisable = false

    private var dateFormatter = "yyyy-MM-dd"

    init {
        layoutId = R.layout.form_double_date_element_2
    }

    private var adapter: DatePickerAdapter? = null

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        // A new adapter is built on every convert call; the field keeps the latest one, so the
        // shortcut listener and the dialog callback refresh the adapter that is currently
        // attached.
        adapter = DatePickerAdapter(context, months)

        helper.setText(R.id.start_title, startTitle)
            .setText(R.id.end_title, endTitle)
        val startValue = helper.getView<TextView>(R.id.start_value)
        val endValue = helper.getView<TextView>(R.id.end_value)
        startValue.setTextColor(
            ContextCompat.getColor(
                context,
                if (startDisable) R.color.fontLight else R.color.fontDark
            )
        )
        endValue.setTextColor(
            ContextCompat.getColor(
                context,
                if (endDisable) R.color.fontLight else R.color.fontDark
            )
        )
        // The start title always gets the alert star, but the end title gets it only when rules
        // exist.
        TextViewUtil.addStarOnText(
            helper.getView(R.id.start_title),
            ContextCompat.getColor(context, R.color.alert)
        )
        startValue.text = value?.startDate?.format(dateFormatter) ?: "请选择"
        endValue.text = value?.endDate?.format(dateFormatter) ?: "请选择"

        // Each picker is bounded by the other side: the start falls between miniDate and the
        // current end date, and the end falls between the current start date and maxDate.
        startValue.setOnClickListener {
            if (startDisable) return@setOnClickListener
            showDatePickerDialog(true, miniDate, value?.endDate)
        }
        endValue.setOnClickListener {
            if (endDisable) return@setOnClickListener
            showDatePickerDialog(false, value?.startDate, maxDate)
        }

        if (rules.isNotEmpty()) {
            TextViewUtil.addStarOnText(
                helper.getView(R.id.end_title),
                ContextCompat.getColor(context, R.color.alert)
            )
        }
        val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
        val manager = LinearLayoutManager(context)
        manager.orientation = RecyclerView.HORIZONTAL
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter

        // Each label takes about a quarter of the width, so the first four are already visible; a
        // selected item at index 4 or later is scrolled into view.
        months.forEachIndexed { index, monthItem ->
            if (monthItem.isSelected && index >= 4) {
                recyclerView.scrollToPosition(index)
            }
        }

        adapter?.setOnItemClickListener { _, _, position: Int ->
            months.forEachIndexed { index, monthItem ->
                monthItem.isSelected = index == position
            }

            adapter?.notifyDataSetChanged()

            // The first value of the pair is the shortcut's month count.
            val num = months[position].month.first
            getIntervalTime(num)
        }
    }


    /**
     * The limits and the disabled days are read only when a dialog opens, so a setter takes effect
     * at the next open.
     */
    private var miniDate: Date? = null

    private var maxDate: Date? = null

    private var disableCalendars: Array<Calendar>? = null

    /**
     * Each setter returns the element so that configuration calls can be chained.
     */
    fun setDateFormatter(dateFormatter: String): DoubleDatePickerElement2 {
        this.dateFormatter = dateFormatter
        return this
    }

    fun setStartTitle(startTitle: String): DoubleDatePickerElement2 {
        this.startTitle = startTitle
        return this
    }

    fun setEndTitle(endTitle: String): DoubleDatePickerElement2 {
        this.endTitle = endTitle
        return this
    }

    fun setMiniDate(miniDate: Date): DoubleDatePickerElement2 {
        this.miniDate = miniDate
        return this
    }

    fun setMaxDate(maxDate: Date): DoubleDatePickerElement2 {
        this.maxDate = maxDate
        return this
    }

    fun setDisableCalendars(disableCalendars: Array<Calendar>): DoubleDatePickerElement2 {
        this.disableCalendars = disableCalendars
        return this
    }

    fun setStartDisable(startDisable: Boolean): DoubleDatePickerElement2 {
        this.startDisable = startDisable
        return this
    }

    fun setEndDisable(endDisable: Boolean): DoubleDatePickerElement2 {
        this.endDisable = endDisable
        return this
    }

    /**
     * With no value, start becomes today and end comes from DateUtils with today and the interval.
     * With only an end set, start comes from that end with the interval negated; otherwise end is
     * derived from the start. For example, with interval 6 and only an end, start = DateUtils(end,
     * -6).
     */
    private fun getIntervalTime(interval: Int) {
        if (value == null) {
            // These are two separate updates, so reload() runs twice here.
            setStartValue(Date())
            val endDate = DateUtils.getDateStrLastMonthDate(Date(), interval)
            setEndValue(endDate)
        } else {
            if (value!!.startDate == null && value?.endDate != null) {
                val time = DateUtils.getDateStrLastMonthDate(value!!.endDate, -interval)
                setStartValue(time)
            } else {
                setEndValue(DateUtils.getDateStrLastMonthDate(value!!.startDate, interval))
            }
        }
    }

    private fun setStartValue(startDate: Date) {
        // The existing value is changed and then copied, so value always receives a fresh
        // DoubleDate instance.
        val date = value ?: DoubleDate()
        date.startDate = startDate
        value = DoubleDate(date.startDate, date.endDate)
        reload()
    }

    private fun setEndValue(endDate: Date) {
        val date = value ?: DoubleDate()
        date.endDate = endDate
        value = DoubleDate(date.startDate, date.endDate)
        reload()
    }

    private fun showDatePickerDialog(isStart: Boolean, minPickerDate: Date?, maxPickerDate: Date?) {
        // The dialog opens on that side's current date, or on today when it is unset; the callback
        // writes year, month and day into this same calendar, so the time of day from that seed is
        // kept.
        val calendar = Calendar.getInstance()
        if (value != null) {
            val startTime = value!!.startDate
            val endTime = value!!.endDate
            if (isStart) {
                calendar.time = startTime ?: Date()
            } else {
                calendar.time = endTime ?: Date()
            }
        } else {
            calendar.time = Date()
        }
        val datePickerDialog = DatePickerDialog.newInstance(
            { _, year, monthOfYear, dayOfMonth ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, monthOfYear)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                if (isStart) {
                    setStartValue(calendar.time)
                } else {
                    setEndValue(calendar.time)
                }
                // A hand-picked date no longer matches a shortcut, so every selection is cleared.
                months.forEach { it.isSelected = false }
                adapter?.notifyDataSetChanged()
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        if (minPickerDate != null) {
            val minTime = Calendar.getInstance()
            minTime.time = minPickerDate
            datePickerDialog.minDate = minTime
        }
        if (maxPickerDate != null) {
            val maxTime = Calendar.getInstance()
            maxTime.time = maxPickerDate
            datePickerDialog.maxDate = maxTime
        }
        val calendars = disableCalendars
        if (calendars != null) {
            datePickerDialog.disabledDays = calendars
        }
        // The host context must be a FragmentActivity, or this cast throws.
        datePickerDialog.show((context as FragmentActivity).supportFragmentManager, "contract_time")
    }

    /**
     * Builds a new formatter on each call, using the default locale.
     */
    private fun Date.format(format: String = "yyyy-MM-dd"): String =
        SimpleDateFormat(format, Locale.getDefault()).format(this)

    companion object {
        fun newInstance(tag: String, months: MutableList<MonthItem>): DoubleDatePickerElement2 {
            return DoubleDatePickerElement2(tag, months)
        }
    }
}
