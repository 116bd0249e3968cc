/*
 * Shows ReceivablesDayDialog on a FragmentActivity and picks the custom option. It opens the date
 * picker fragment tagged time, selects a day, and checks the label the dialog shows. It then taps
 * the positive button and expects the callback to receive option 1 with that day.
 */
package com.brarato.modules.approval

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.brarato.R
import com.brarato.modules.approval.ui.ReceivablesDayDialog
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Date

/** The bill-date choice: the custom option opens the themed date picker and hands back its day. */
@RunWith(RobolectricTestRunner::class)
class ReceivablesDayDialogTest {

    @Test
    fun customDateComesBackWithItsOption() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var chosen: Pair<Int, Date?>? = null
        val dialog = ReceivablesDayDialog(activity)
        dialog.show { option, date -> chosen = option to date }

        // Choosing the custom option changes the tip text, which is checked next.
        dialog.findViewById<android.view.View>(R.id.customRl).performClick()
        assertEquals("统一日期出账单", dialog.findViewById<TextView>(R.id.tipTxt).text)
        dialog.findViewById<android.view.View>(R.id.customTimeLl).performClick()
        // The picker is added through the fragment manager and is present only after the looper
        // runs.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val picker = activity.supportFragmentManager.findFragmentByTag("time") as DatePickerDialog
        // Next year's date lies after today, whatever day the test runs.
        val year = Calendar.getInstance().get(Calendar.YEAR) + 1
        // Month 0 is January, so the label reads year-01-15.
        picker.onDayOfMonthSelected(year, 0, 15)
        // Delivers the selected day to the dialog, as confirming the picker would.
        picker.notifyOnDateListener()
        assertEquals("$year-01-15", dialog.findViewById<TextView>(R.id.customTimeTv).text)

        dialog.findViewById<android.view.View>(R.id.positiveBtn).performClick()
        val day = Calendar.getInstance().apply { time = chosen!!.second!! }
        // Option 1 is what the custom choice hands back.
        assertEquals(1, chosen!!.first)
        assertEquals(listOf(year, 0, 15), listOf(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH]))
    }
}
