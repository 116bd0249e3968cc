package com.brarato.form

import com.brarato.FormScreen
import com.brarato.laidOut
import com.brarato.tap
import com.brarato.texts
import com.brarato.form.model.DoubleDatePickerElement2
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.MonthItem
import com.brarato.form.utils.DateUtils
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The rent range with month labels: a label derives the other end of the range (DateUtils), a
 * picked day clears the labels.
 */
@RunWith(RobolectricTestRunner::class)
class DoubleDatePickerTest {

    private fun day(text: String) = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(text)!!

    @Test
    fun monthLabelsDeriveTheOtherEnd() {
        val (activity, list, form) = FormScreen().run { Triple(activity, list, form) }
        val months = mutableListOf(MonthItem(6 to "半年"), MonthItem(12 to "一年"))
        val range = DoubleDatePickerElement2("RENT", months).setValue(DoubleDate(day("2020-03-01"), null)) as DoubleDatePickerElement2
        form.replaceElements(listOf(range))

        list.laidOut()
        // the start is required: its title carries the star, once however often the row binds
        list.laidOut()
        assertEquals(listOf("*开始时间"), list.texts().filter { it.endsWith("开始时间") })
        list.tap("一年")
        assertEquals(day("2021-02-28"), range.value!!.endDate)
        assertEquals(listOf(false, true), months.map { it.isSelected })

        // only the end known: the label counts back from it
        range.value = DoubleDate(null, day("2021-02-28"))
        list.laidOut().tap("半年")
        assertEquals(day("2020-09-01"), range.value!!.startDate)

        // a day picked by hand unties the range from the labels; days already let can't be picked
        range.setDisableCalendars(DateUtils.dateRangeToCalendars("2021-07-01", "2021-07-03").toTypedArray())
        list.laidOut().tap("2021-02-28")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val picker = activity.supportFragmentManager.findFragmentByTag("contract_time") as DatePickerDialog
        assertEquals(listOf(true, true, false), listOf(1, 3, 4).map { picker.isOutOfRange(2021, 6, it) })
        picker.onDayOfMonthSelected(2021, 5, 30)
        picker.notifyOnDateListener()
        assertEquals(day("2021-06-30"), range.value!!.endDate)
        assertFalse(months.any { it.isSelected })
    }
}
