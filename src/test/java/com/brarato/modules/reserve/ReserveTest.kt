/*
 * Covers the booking screens for two accounts. Before each test, signedIn gives consent, signs in
 * and waits until the preference loads and the employee list is not empty. The first test opens a
 * booking detail through dartPush, checks its rows, cancels the booking, and then checks the
 * cancellation backend.server kept and the refresh message sent to Dart. The second test switches
 * to an account with neither booking permission and checks that the create form still shows.
 */
package com.brarato.modules.reserve

import com.brarato.texts
import com.brarato.dartPush
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.Backend
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.idleUntil
import com.brarato.modules.contract_tenant.activity.ReserveCreateActivity
import com.brarato.modules.reserve.activity.ReserveCancelActivity
import com.brarato.modules.reserve.activity.ReserveDetailActivity
import com.brarato.ui.widget.BottomButton
import com.brarato.consentGiven
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The Dart reserve list opens a confirmed booking; cancelling it settles the paid deposit.
 */
@RunWith(RobolectricTestRunner::class)
class ReserveTest {

    @get:Rule
    val backend = Backend()

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signedIn() {
        consentGiven()
        backend.signIn("13800000003", "Ln@123456")
        UserManager.refreshRequests()
        // getPreference is polled through runCatching, so a throw before the preference has loaded
        // counts as not ready yet.
        idleUntil { runCatching { UserManager.getPreference() }.isSuccess && UserManager.getEmployees().isNotEmpty() }
    }

    /**
     * The list is measured and laid out at 1080 by 8000 pixels so it binds enough rows to cover
     * the whole form before texts collects what is shown.
     */
    private fun Activity.rows(id: Int = R.id.recyclerView): List<String> = findViewById<RecyclerView>(id).run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 8000)
        texts()
    }

    @Test
    fun aConfirmedBookingShowsItsDataAndCancellingItSettlesTheRefund() {
        val started = dartPush("reserve_detail", hashMapOf("id" to 501))
        // resolveActivity checks that the intent dartPush built matches the manifest entry for
        // ReserveDetailActivity, not only that the activity can be built from it.
        assertEquals(ReserveDetailActivity::class.java.name, app.packageManager.resolveActivity(started, 0)?.activityInfo?.name)
        val detail = Robolectric.buildActivity(ReserveDetailActivity::class.java, started).setup().get()
        // The rows are read again after the wait, because the list only fills in once the booking
        // has loaded.
        idleUntil { detail.rows().contains("周婷") }
        val rows = detail.rows()
        // The expected text doubles as the failure message, so a failure names the row that is
        // missing.
        listOf("13900000011", "2027/01/01—2027/12/31", "500.0元", "银行转账", "2026-12-30").forEach { assertTrue(it, rows.contains(it)) }
        assertEquals("签约", detail.findViewById<Button>(R.id.btn_sign).text.toString())

        detail.findViewById<Button>(R.id.btn_revoke).performClick()
        // The cancel screen is started for a result, so it is taken from
        // nextStartedActivityForResult.
        val cancelIntent = shadowOf(detail).nextStartedActivityForResult.intent
        assertEquals(ReserveCancelActivity::class.java.name, cancelIntent.component?.className)
        val cancel = Robolectric.buildActivity(ReserveCancelActivity::class.java, cancelIntent).setup().get()
        val bottom = cancel.findViewById<BottomButton>(R.id.bottomBtn)
        // The bottom button becomes visible only after the cancel screen has loaded its data.
        idleUntil { bottom.visibility == View.VISIBLE }
        assertTrue(cancel.rows().contains("押金"))

        bottom.mainButton!!.performClick()
        idleUntil { cancel.isFinishing }
        // The !! fails the test if backend.server kept no cancellation for booking 501.
        val kept = backend.server.bookingCancellation(501)!!
        assertEquals(501, kept["contractId"].asInt)
        assertEquals(7501, kept["paymentId"].asInt)
        // single() fails unless exactly one refund item was sent; that item must carry typeId 2
        // and the full 500.
        val item = kept.getAsJsonArray("prList").single().asJsonObject
        assertEquals(2, item["typeId"].asInt)
        assertEquals(500f, item["amount"].asFloat)
        // sentOn lists the messages sent on the notification channel, so this checks that Dart was
        // told to refresh its reserve list.
        assertTrue(Faraday.engine.dartExecutor.sentOn(Faraday.NOTIFICATION_CHANNEL).any { it.method == "refresh_reserve_list" })
    }

    /** The booking form for an employee with neither booking code: the type is switched back once and the form shows. */
    @Test
    fun theBookingFormOpensWithoutEitherBookingCode() {
        // The first account's lookups are answered first, so none of them lands after these.
        backend.settle()
        // This second sign-in replaces the account that signedIn set up.
        backend.signIn("10000000001", "Sh@123456")
        UserManager.refreshRequests()
        // Waiting for FMCONINFOY_AO to be absent holds until this account's permissions have
        // replaced the previous account's.
        idleUntil { runCatching { UserManager.getPreference() }.isSuccess && !UserManager.hasPermission("FMCONINFOY_AO") }
        assertFalse(UserManager.hasPermission("FMCONINFOY_A"))
        // The booking data goes to the screen as a JSON string under the data key.
        val started = dartPush("reserve_create", hashMapOf("data" to """{"bizType": 2, "houseId": 101, "roomId": 1001}"""))
        val booking = Robolectric.buildActivity(ReserveCreateActivity::class.java, started).setup().get()
        // The create form's list uses the recycleView id, so rows is given that id.
        idleUntil { booking.rows(R.id.recycleView).contains("承租人姓名") }
    }
}
