/*
 * Submits one meter reading from the detail screen. The meter is passed as a JSON string in the
 * meterInfo extra. The reading is typed into the first form row and sent with btn_recorder_meter.
 * The test waits for the activity to finish, expects MeterCheckResultActivity to have been
 * started, and reads the meter's last reading back from backend.server.
 */
package com.brarato.modules.meter

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.brarato.Backend
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.idleUntil
import com.brarato.modules.meter.ui.activity.MeterCheckDetailActivity
import com.brarato.modules.meter.ui.activity.MeterCheckResultActivity
import com.brarato.consentGiven
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A single meter's reading, typed on its screen and submitted, becomes the meter's last reading
 * on the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class MeterCheckDetailTest {

    @get:Rule
    val backend = Backend()

    @Test
    fun singleReadingIsRecorded() {
        consentGiven()
        backend.signIn("13800000002", "Wm@123456")
        UserManager.refreshRequests()
        idleUntil { UserManager.hasPermission("COST_A") }
        // The costHouseId 503 in this JSON is the key that lastScale uses below, so the two must
        // match; currScale 30 is below the 42 typed in.
        val meter = """{"costHouseId":503,"contractId":9001,"room":"A 室","bizType":1,"floor":"1","type":1,
            "currScale":30,"currDate":"2026-11-15","unitPrice":5,"prePayment":1,"flamateName":"张三"}"""
        val intent = Intent(RuntimeEnvironment.getApplication(), MeterCheckDetailActivity::class.java).putExtra("meterInfo", meter)
        val activity = Robolectric.buildActivity(MeterCheckDetailActivity::class.java, intent).setup().get()
        val form = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The form loads asynchronously, so the first row must be bound before its field is looked
        // up.
        idleUntil { form.findViewHolderForAdapterPosition(0) != null }

        val input = form.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.valueTxt)
        // Focus is moved in and out around setText, so a field that saves on losing focus keeps
        // 42.
        input.requestFocus()
        input.setText("42")
        input.clearFocus()
        activity.findViewById<Button>(R.id.btn_recorder_meter).performClick()

        idleUntil { activity.isFinishing }
        // The result screen is read only after the finish wait, because it is started as the
        // detail screen submits.
        assertEquals(MeterCheckResultActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // With a delta of 0f the typed text must be stored as exactly 42.0.
        assertEquals(42f, backend.server.lastScale(503), 0f)
    }
}
