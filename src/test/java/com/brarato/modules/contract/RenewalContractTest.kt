/*
 * Drives a renewal of contract 301 through RenewalContractActivity, opened from the Dart route
 * intent, against the Backend rule's server. The test reads the prefilled rows, sets two dates
 * through the picker, previews the bills from the title bar, then submits. It then checks the
 * server's records and what the success dialog starts.
 */
package com.brarato.modules.contract

import com.brarato.texts
import com.brarato.dartPush
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brarato.Backend
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.consentGiven
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.idleUntil
import com.brarato.modules.contract.ui.activity.PreViewBillActivity
import com.brarato.modules.contract.ui.activity.RenewalContractActivity
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import io.flutter.embedding.android.FlutterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The Dart contract detail opens the renewal; the new term starts the day after the old one,
 * its bills can be previewed, and submitting records the new contract and opens its detail page.
 */
@RunWith(RobolectricTestRunner::class)
class RenewalContractTest {

    @get:Rule
    val backend = Backend()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test. Sign-in needs consent first, and the wait wraps getPreference in
     * runCatching because it throws until the refreshed preferences have arrived.
     */
    @Before
    fun signedIn() {
        consentGiven()
        backend.signIn("13800000003", "Ln@123456")
        UserManager.refreshRequests()
        idleUntil { runCatching { UserManager.getPreference() }.isSuccess }
    }

    /**
     * Measures and lays out the list at a fixed 1080 by 8000 so RecyclerView creates and binds its
     * rows; without this layout pass childCount stays zero and texts() finds nothing.
     */
    private fun Activity.list(): RecyclerView = findViewById<RecyclerView>(R.id.recyclerView).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 8000)
    }

    /**
     * Opens the picker of the first row showing title and feeds it a date. Month is zero-based as
     * in Calendar, so (2027, 11, 31) is 2027-12-31. Idling the main looper lets the dialog
     * fragment be added, and last() takes the newest picker. notifyOnDateListener delivers the
     * date before dismiss.
     */
    private fun FragmentActivity.pickDate(title: String, year: Int, month: Int, day: Int) {
        val list = list()
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.texts().contains(title) }.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val picker = supportFragmentManager.fragments.filterIsInstance<DatePickerDialog>().last()
        picker.onDayOfMonthSelected(year, month, day)
        picker.notifyOnDateListener()
        picker.dismiss()
    }

    @Test
    fun renewsAContractWithNewDates() {
        val started = dartPush("renewal_contract", hashMapOf("contractId" to 301))
        assertEquals(RenewalContractActivity::class.java.name, app.packageManager.resolveActivity(started, 0)?.activityInfo?.name)
        val page = Robolectric.buildActivity(RenewalContractActivity::class.java, started).setup().get()
        idleUntil { page.supportFragmentManager.fragments.any { it.view != null } }
        val rows = page.list().texts()
        // rows.toString() is the failure message, so a failure lists every row.
        assertTrue(rows.toString(), rows.containsAll(listOf("翠苑一区 1 幢 101 A 室", "租客：张三 13900000011", "2027-01-01", "3,000.00")))

        page.pickDate("结束日期", 2027, 11, 31)
        page.pickDate("签约日期", 2026, 11, 20)

        page.findViewById<ViewGroup>(R.id.titleBar).let { bar -> bar.findViewWithText("预览账单") }.performClick()
        val preview = Robolectric.buildActivity(PreViewBillActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        // A monthly term from 2027-01-01 to 2027-12-31 gives twelve bills, the last covering
        // December.
        idleUntil { preview.list().childCount == 12 }
        assertTrue(preview.list().texts().containsAll(listOf("第12期租金", "2027-12-01 至 2027-12-31，2027-12-01 前付", "¥3000.0")))

        page.findViewById<Button>(R.id.btn_next).performClick()
        // Submission is asynchronous: the old contract 301 gaining renewedBy marks that the server
        // has stored the renewal, which is then read as record 402.
        idleUntil { backend.server.record("contracts", 301)!!.has("renewedBy") }
        val renewed = backend.server.record("contracts", 402)!!
        assertEquals("2027-01-01", renewed["rentStart"].asString)
        assertEquals("2027-12-31", renewed["rentEnd"].asString)
        assertEquals(301, renewed["parentId"].asInt)

        // a paper renewal needs no signing code: the success dialog leads to the new contract's page
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.titleTxt)?.text == "合同续租成功" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveBtn).performClick()
        val detail = shadowOf(page).nextStartedActivity
        assertEquals("contract_detail_page", detail.getStringExtra(FlutterActivity.EXTRA_INITIAL_ROUTE))
        assertTrue(page.isFinishing)
        // Dart must also be told, on Faraday's notification channel, to close the old contract's
        // detail page.
        assertTrue(Faraday.engine.dartExecutor.sentOn(Faraday.NOTIFICATION_CHANNEL).any { it.method == "close_contract_detail" })
    }

    /**
     * Descends to the TextView whose text equals text exactly, following at each level the first
     * child whose texts() contain it. A view without the text ends in an exception and fails the
     * test.
     */
    private fun View.findViewWithText(text: String): View =
            if (this is TextView && this.text.toString() == text) this
            else (0 until (this as ViewGroup).childCount).map { getChildAt(it) }.filter { it.texts().contains(text) }.first().findViewWithText(text)
}
