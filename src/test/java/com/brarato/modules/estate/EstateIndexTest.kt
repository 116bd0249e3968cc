/*
 * Opens the meter-reading estate picker for a signed-in user and waits until the adapter holds the
 * backend's estates. It checks that they are grouped under letter headers in alphabetical order.
 * It then taps the row at position 3 and checks that the intent started for MeterCheckListActivity
 * carries that estate's id and name.
 */
package com.brarato.modules.estate

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.brarato.Backend
import com.brarato.R
import com.brarato.idleUntil
import com.brarato.modules.meter.ui.activity.MeterCheckListActivity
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
 * The meter-reading estate picker lists the stand-in's estates under their letters, and a tap
 * opens the estate's meter list.
 */
@RunWith(RobolectricTestRunner::class)
class EstateIndexTest {

    /**
     * Supplies the account and the estates the picker loads.
     */
    @get:Rule
    val backend = Backend()

    @Test
    fun meterEstatesUnderLettersOpenTheMeterList() {
        consentGiven()
        // This account's estates decide which letters appear.
        backend.signIn("13800000002", "Wm@123456")
        val intent = Intent(RuntimeEnvironment.getApplication(), EstateIndexActivity::class.java)
        val activity = Robolectric.buildActivity(EstateIndexActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as EstateAdapter
        // Data arrives asynchronously, so nothing is asserted until the adapter is filled.
        idleUntil { adapter.data.isNotEmpty() }

        // Only estates whose houses have meters: 滨江花园 (b), 翠苑一区 (c), 黄龙公寓 (h).
        assertEquals(listOf("B", "滨江花园", "C", "翠苑一区", "H", "黄龙公寓"),
            adapter.data.map { if (it.isHeader) it.header else it.t.name })

        // Position 3 counts B, 滨江花园, C, then 翠苑一区.
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MeterCheckListActivity::class.java.name, started.component?.className)
        // The default 0 would mean the id was missing; 11 is the tapped estate's id.
        assertEquals(11, started.getIntExtra("id", 0))
        assertEquals("翠苑一区", started.getStringExtra("name"))
    }
}
