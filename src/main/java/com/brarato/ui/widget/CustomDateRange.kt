/*
 * Lets the user pick a start date and an end date, each shown in its own text field that opens a
 * date picker when tapped. The chosen dates are kept in startDate and endDate and written back to
 * the fields as formatted text. Initial values come from the startDate and endDate XML attributes
 * through the same setters that callers can use later. Each picker is bounded by the other date,
 * so a picked start cannot fall after the end, but the setters do not check this ordering.
 */
package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.brarato.R
import com.brarato.base.utils.EmptyUtils
import com.brarato.ext.findColor
import com.brarato.ext.format
import com.brarato.ext.toDate
import java.util.Calendar
import java.util.Date

class CustomDateRange constructor(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    private val txtStartDate: TextView
    private val txtEndDate: TextView

    /**
     * Null means no date has been chosen or parsed yet. It is changed only by setStartDate or by
     * the picker callback, and the same holds for endDate.
     */
    var startDate: Date? = null
        private set
    var endDate: Date? = null
        private set

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.custom_date_range, this, true)

        txtStartDate = rootView.findViewById(R.id.txt_start_date)
        txtEndDate = rootView.findViewById(R.id.txt_end_date)

        val ta = context.obtainStyledAttributes(attrs, R.styleable.CustomDateRange)
        val startDateStr = ta.getString(R.styleable.CustomDateRange_startDate)
        val endDateStr = ta.getString(R.styleable.CustomDateRange_endDate)

        setStartDate(startDateStr)
        setEndDate(endDateStr)

        txtStartDate.setOnClickListener {
            showDatePickerDialog(true)
        }

        txtEndDate.setOnClickListener {
            showDatePickerDialog(false)
        }

        ta.recycle()
    }


    private fun showDatePickerDialog(isStart: Boolean) {
        val calendar = Calendar.getInstance()

        if (isStart) {
            // Seeding from the stored Date keeps its time of day. The callback replaces only year,
            // month and day, so a picked date keeps the previous value's hour and minute, or the
            // current time's when nothing was stored.
            calendar.time = startDate ?: Date()
        } else {
            calendar.time = endDate ?: Date()
        }

        val dialog = DatePickerDialog.newInstance({ datePickerDialog, year, monthOfYear, dayOfMonth ->
            calendar[Calendar.YEAR] = year
            // monthOfYear is zero-based like Calendar.MONTH, so it is copied without adjustment.
            calendar[Calendar.MONTH] = monthOfYear
            calendar[Calendar.DAY_OF_MONTH] = dayOfMonth

            if (isStart) {
                startDate = calendar.time
                txtStartDate.text = startDate?.format()
                txtStartDate.setTextColor(ContextCompat.getColor(context, R.color.fontDark))
            } else {
                endDate = calendar.time
                txtEndDate.text = endDate?.format()
                txtEndDate.setTextColor(ContextCompat.getColor(context, R.color.fontDark))
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))

        // The start picker gets the end date as its maximum, and the end picker gets the start
        // date as its minimum. If the other date is null, that side of the range stays open.
        if (isStart) {
            if (endDate != null) {
                val maxDate = Calendar.getInstance()
                maxDate.time = endDate!!
                dialog.maxDate = maxDate
            }
        } else {
            if (startDate != null) {
                val minDate = Calendar.getInstance()
                minDate.time = startDate!!
                dialog.minDate = minDate
            }
        }
        // The view's context must be a FragmentActivity for this cast to succeed.
        dialog.show((context as FragmentActivity).supportFragmentManager, "date_range")
    }

    /**
     * A null string shows the placeholder in the light color and clears startDate. Any other
     * string is displayed as given and parsed with toDate.
     */
    fun setStartDate(strStartDate: String?) {
        startDate = strStartDate?.toDate()
        txtStartDate.text = strStartDate ?: "开始时间"
        txtStartDate.setTextColor(findColor(if (EmptyUtils.isNotEmpty(strStartDate)) R.color.fontDark else R.color.fontLight))
    }

    fun setEndDate(strEndDate: String?) {
        endDate = strEndDate?.toDate()
        txtEndDate.text = strEndDate ?: "结束时间"
        txtEndDate.setTextColor(findColor(if (EmptyUtils.isNotEmpty(strEndDate)) R.color.fontDark else R.color.fontLight))
    }
}
