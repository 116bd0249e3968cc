/*
 * Checks the meter change form. With COST_C granted, the activity is opened for contract 9001 and
 * cost house 503. The new meter's initial reading 5 is typed into the row at position 2 and
 * submitted with the bottom button. The activity must finish with RESULT_OK, and backend.server
 * must then report 5 as the last reading of cost house 503.
 */
package com.brarato.modules.meter

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.brarato.Backend
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.consentGiven
import com.brarato.idleUntil
import com.brarato.modules.meter.ui.activity.MeterCheckChangeActivity
import com.brarato.ui.widget.BottomButton
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A meter changed with its new initial reading restarts from that reading on the stand-in, even
 * below the old meter's last one.
 */
@RunWith(RobolectricTestRunner::class)
class MeterCheckChangeTest {

    @get:Rule
    val backend = Backend()

    @Test
    fun changedMeterStartsFromItsInitialReading() {
        consentGiven()
        backend.signIn("13800000002", "Wm@123456")
        UserManager.refreshRequests()
        idleUntil { UserManager.hasPermission("COST_C") }
        // Both ids are Int extras, so the activity has to read them as ints to find them.
        val intent = Intent(RuntimeEnvironment.getApplication(), MeterCheckChangeActivity::class.java)
            .putExtra("contractId", 9001).putExtra("costHouseId", 503)
        val activity = Robolectric.buildActivity(MeterCheckChangeActivity::class.java, intent).setup().get()
        val form = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Position 2 holds the initial-reading field, so the test waits until that row is bound.
        idleUntil { form.findViewHolderForAdapterPosition(2) != null }

        val input = form.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<EditText>(R.id.valueTxt)
        // Focus is moved in and out around setText, so a field that stores its value on losing
        // focus records the 5.
        input.requestFocus()
        input.setText("5")
        input.clearFocus()
        activity.findViewById<BottomButton>(R.id.bottomBtn).mainButton!!.performClick()

        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // With a delta of 0f the stored reading must be exactly 5.0.
        assertEquals(5f, backend.server.lastScale(503), 0f)
    }
}
