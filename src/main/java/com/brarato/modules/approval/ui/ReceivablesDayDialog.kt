/*
 * Shows a dialog where the user picks one of three options and, for the custom option, a date,
 * then passes the choice to a callback. The caller supplies the callback through show. onCreate
 * wires each row to setChecked, which keeps the checkboxes, the tip text and the date row in step.
 * It also wires the date row to showDatePicker, which updates currentDate. The positive button
 * reports the checked option code and currentDate, then dismisses.
 */
package com.brarato.modules.approval.ui

import android.content.Context
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.format
import com.brarato.ext.setTintDrawable
import com.brarato.ext.setVisible

import java.util.Calendar
import java.util.Date

/**
 * activity must be a FragmentActivity at run time, because showDatePicker casts it to reach
 * supportFragmentManager; the Context parameter type does not ensure this.
 */
class ReceivablesDayDialog(val activity: Context) : BaseDialog(activity) {
    /**
     * Set by show; stays null when show is called without a callback, and then the positive button
     * only dismisses.
     */
    private var positiveAction: ((sl: Int, time: Date?) -> Unit)? = null
    /**
     * Set to the moment onCreate runs and replaced only by a date picked in showDatePicker;
     * choosing another option never clears it.
     */
    private var currentDate: Date? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_receivables_day)
        setCanceledOnTouchOutside(false)
        val firstTime = Date()
        currentDate = firstTime
        // This label shows today's date, which is also the starting currentDate until a date is
        // picked in the date picker.
        findViewById<TextView>(R.id.customTimeTv).text = firstTime.format()
        // The tip starts on the else text, though this code checks no box itself; the first row
        // click replaces it through setChecked.
        findViewById<TextView>(R.id.tipTxt).text = getTipText(2)
        // The !! throws if either icon resource can't be loaded; the same two drawable objects are
        // handed to all three checkboxes.
        val leftDrawable = ContextCompat.getDrawable(context, R.drawable.icon_choice)!!
        val selectedDrawable = leftDrawable.setTintDrawable()
        val unselectDrawable = ContextCompat.getDrawable(context, R.drawable.icon_choice_not)!!
        findViewById<CheckBox>(R.id.currCb).background =
            ResourceUtil.getSelectedDrawable(
                selectedDrawable,
                unselectDrawable
            )
        findViewById<CheckBox>(R.id.nextCb).background =
            ResourceUtil.getSelectedDrawable(
                selectedDrawable,
                unselectDrawable
            )
        findViewById<CheckBox>(R.id.customCb).background =
            ResourceUtil.getSelectedDrawable(
                selectedDrawable,
                unselectDrawable
            )
        findViewById<TextView>(R.id.negativeBtn).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.positiveBtn).setTextColor(ThemeCache.primary)
        findViewById<TextView>(R.id.positiveBtn).setOnClickListener {
            // The code sent to the caller follows setChecked: 0 when nextCb is checked, 1 when
            // customCb is checked, 2 otherwise, including when no box is checked. currentDate goes
            // along whatever the option.
            positiveAction?.let { action ->
                action(
                    if (findViewById<CheckBox>(R.id.nextCb).isChecked) 0 else if (findViewById<CheckBox>(
                            R.id.customCb
                        ).isChecked
                    ) 1 else 2, currentDate
                )
            }
            dismiss()
        }
        // Clicks land on the row layouts rather than the checkboxes, and every row funnels into
        // setChecked.
        findViewById<RelativeLayout>(R.id.nextRl).setOnClickListener {
            setChecked(0)
        }
        findViewById<RelativeLayout>(R.id.customRl).setOnClickListener {
            setChecked(1)
        }
        findViewById<RelativeLayout>(R.id.currRl).setOnClickListener {
            setChecked(2)
        }
        findViewById<LinearLayout>(R.id.customTimeLl).setOnClickListener {
            showDatePicker()
        }
    }

    // 0: merge into next bill, 1: custom date, 2: current payable dates
    private fun setChecked(position: Int) {
        // For 0, 1 or 2 exactly one box ends up checked; any other value unchecks all three and
        // hides the date row.
        findViewById<CheckBox>(R.id.nextCb).isChecked = position == 0
        findViewById<CheckBox>(R.id.customCb).isChecked = position == 1
        findViewById<CheckBox>(R.id.currCb).isChecked = position == 2
        findViewById<LinearLayout>(R.id.customTimeLl).setVisible(position == 1)
        findViewById<TextView>(R.id.tipTxt).text = getTipText(position)
    }

    private fun getTipText(position: Int): CharSequence {
        // Any position besides 0 and 1 falls to the else text, not just 2.
        val result = when (position) {
            0 -> "自动合并到最近一期租金账单"
            1 -> "统一日期出账单"
            else -> "按现有应支付日出账单"
        }
        return result
    }

    /**
     * The callback is stored before super.show, so the positive listener set up in onCreate reads
     * it at click time; a later show call replaces it.
     */
    fun show(positiveAction: ((sl: Int, date: Date?) -> Unit)? = null) {
        this.positiveAction = positiveAction
        super.show()
    }

    private fun showDatePicker() {
        // Seeding from currentDate opens the picker on the last chosen day and keeps its time of
        // day: if currentDate is 14:30 on the 5th and the 20th is picked, the result is the 20th
        // at 14:30.
        val calendar = Calendar.getInstance()
        currentDate?.let {
            calendar.time = it
        }
        val datePickerDialog =
            DatePickerDialog.newInstance( { picker, year, month, day ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, day)
                currentDate = calendar.time
                findViewById<TextView>(R.id.customTimeTv).text = calendar.time.format()
            }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
        // The minimum is the current moment, so days before today can't be chosen.
        val minDate = Calendar.getInstance()
        minDate.time = Date()
        datePickerDialog.minDate = minDate
        datePickerDialog.accentColor = ThemeCache.primary
        datePickerDialog.setOkColor(ThemeCache.primary)
        datePickerDialog.setCancelColor(ThemeCache.primary)
        datePickerDialog.show((activity as FragmentActivity).supportFragmentManager, "time")
    }
}
