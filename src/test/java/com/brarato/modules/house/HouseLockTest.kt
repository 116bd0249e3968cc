package com.brarato.modules.house

import com.brarato.tap
import com.brarato.texts
import com.brarato.dartPush
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.brarato.Backend
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.idleUntil
import com.brarato.modules.house.ui.activity.HouseLockActivity
import com.brarato.modules.house.ui.activity.HouseMaintenanceActivity
import com.brarato.consentGiven
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/**
 * The house detail page (Dart side) pushes the native lock / maintenance screen.
 */
@RunWith(RobolectricTestRunner::class)
class HouseLockTest {

    @get:Rule
    val backend = Backend()

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signedIn() {
        // Consent is recorded before sign-in, in that order for every test.
        consentGiven()
        backend.signIn("13800000002", "Wm@123456")
    }

    /** Dart pushes the route with the house json; the screen opens from the started intent. */
    private fun <T : Activity> open(route: String, cls: Class<T>, house: String): T {
        // The house JSON travels under the key "json", and the returned intent is the one the
        // native side started for the route.
        val started = dartPush(route, hashMapOf("json" to house))
        // Resolving the intent through the package manager proves the route maps to the expected
        // activity class, not merely that some intent was started.
        assertEquals(cls.name, app.packageManager.resolveActivity(started, 0)?.activityInfo?.name)
        // a phone in the user's hand is in touch mode: clearing focus leaves no field focused
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        // setup() takes the activity through create, start and resume, so the form is built and
        // visible when it is returned.
        return Robolectric.buildActivity(cls, started).setup().get()
    }

    /**
     * A RecyclerView creates child views only after measure and layout. Fixed exact sizes of
     * 1080x4000 px lay out the whole form, and calling this again before each lookup also lays out
     * rows that appear later, such as the date rows.
     */
    private fun Activity.rows(): RecyclerView = findViewById<RecyclerView>(R.id.recyclerView).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    /**
     * first() throws if no laid-out row shows the title, so a missing row fails the test at this
     * point.
     */
    private fun Activity.rowTitled(title: String): View = rows().let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.first { row -> row.texts().contains(title) }
    }

    /** Taps the text shown in the form, as a finger does: the nearest clickable view under it. */
    private fun Activity.tap(text: String) = rows().tap(text)

    /** Taps a date row and picks the day in the date picker. */
    private fun FragmentActivity.pickDate(title: String, year: Int, month: Int, day: Int) {
        // The click opens the picker as a fragment, and idling the main looper commits that
        // transaction before the fragment manager is searched.
        rowTitled(title).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // last() takes the most recently added picker in case an earlier one is still listed.
        val picker = supportFragmentManager.fragments.filterIsInstance<DatePickerDialog>().last()
        // The month is zero-based as in Calendar, so passing 2 here is stored as "-03-" in the
        // assertions below.
        picker.onDayOfMonthSelected(year, month, day)
        // Selecting a day only moves the picker. notifyOnDateListener hands the date to the form,
        // and dismiss closes the dialog.
        picker.notifyOnDateListener()
        picker.dismiss()
    }

    /** The text of the error toast on screen (showError draws its own view). */
    private fun errorShown() = ShadowToast.getLatestToast()?.view?.texts()?.firstOrNull()

    /**
     * rows() is called for its layout side effect, so the form is measured before the confirm
     * button is clicked.
     */
    private fun Activity.confirm() {
        rows()
        findViewById<TextView>(R.id.tv_click).performClick()
    }

    @Test
    fun locksTheRoomForADateRangeWithAQuickReason() {
        // With bizType 2 and roomId 1001 the lock applies to a room, and house 101 is checked at
        // the end to show it was left alone.
        val lock = open("house_lock", HouseLockActivity::class.java, """{"bizType":2,"houseId":101,"roomId":1001}""")
        assertEquals("确认", lock.findViewById<TextView>(R.id.tv_click).text)
        // Long-term (长期) hides the dates.
        assertFalse(lock.rows().texts().contains("开始时间"))

        // Nothing typed: the form's own message, nothing sent.
        lock.confirm()
        assertEquals("请输入锁房原因", errorShown())
        // The room's actionType is still 0, which shows that the rejected form sent nothing.
        assertEquals(0, backend.server.record("rooms", 1001)!!.get("actionType").asInt)

        // Custom period shows the dates, which become required.
        lock.rows().findViewById<RadioButton>(R.id.rb2).performClick()
        // After the custom-period radio is clicked, the fresh layout in rows() includes both date
        // rows.
        assertTrue(lock.rows().texts().containsAll(listOf("开始时间", "结束时间")))
        // With a quick reason now filled in, the next error concerns the start date, so the reason
        // is validated before the dates.
        lock.tap("空关")
        lock.confirm()
        assertEquals("请选择开始时间", errorShown())

        // Going one year ahead keeps the chosen range in the future whatever day the test runs.
        val next = Calendar.getInstance().apply { add(Calendar.YEAR, 1) }
        lock.pickDate("开始时间", next.get(Calendar.YEAR), 2, 1)
        lock.pickDate("结束时间", next.get(Calendar.YEAR), 2, 15)
        lock.confirm()

        // The screen finishes only after a successful submission, so this waits for the
        // asynchronous request to complete.
        idleUntil { lock.isFinishing }
        val room = backend.server.record("rooms", 1001)!!
        // The stored record holds the expected type, the tapped reason and both dates as
        // yyyy-MM-dd. For example, month 2, day 1 becomes "-03-01".
        assertEquals(2, room.get("actionType").asInt)
        assertEquals("空关", room.get("actionReason").asString)
        assertEquals("${next.get(Calendar.YEAR)}-03-01", room.get("startTime").asString)
        assertEquals("${next.get(Calendar.YEAR)}-03-15", room.get("endTime").asString)
        // The house keeps actionType 0, so locking a room leaves its house unchanged.
        assertEquals(0, backend.server.record("houses", 101)!!.get("actionType").asInt)
    }

    @Test
    fun putsTheHouseUnderMaintenance() {
        // bizType 1 with only a houseId puts the whole house under maintenance.
        val page = open("house_maintenance", HouseMaintenanceActivity::class.java, """{"bizType":1,"houseId":102}""")
        val next = Calendar.getInstance().apply { add(Calendar.YEAR, 1) }
        page.pickDate("开始时间", next.get(Calendar.YEAR), 4, 20)
        // The end (index 4, day 10) is deliberately before the start (index 4, day 20), to trigger
        // the ordering error.
        page.pickDate("结束时间", next.get(Calendar.YEAR), 4, 10)
        // Focusing before setText and clearing focus afterwards imitates typing, so the form's
        // focus handling sees the entered text.
        page.rows().findViewById<EditText>(R.id.text_area).apply {
            requestFocus()
            setText("热水器坏了")
            clearFocus()
        }
        page.confirm()
        assertEquals("结束时间不能早于开始时间", errorShown())
        // The house still has no actionReason, so the invalid form was not submitted.
        assertNull(backend.server.record("houses", 102)!!.get("actionReason"))

        // Picking the end again replaces the earlier end date, now ten days after the start.
        page.pickDate("结束时间", next.get(Calendar.YEAR), 4, 30)
        page.tap("门锁维修")
        page.confirm()
        idleUntil { page.isFinishing }
        val house = backend.server.record("houses", 102)!!
        assertEquals(3, house.get("actionType").asInt)
        // The tapped quick reason is appended to the typed text with no separator.
        assertEquals("热水器坏了门锁维修", house.get("actionReason").asString)
    }
}
