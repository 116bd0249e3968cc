/*
 * Drives the lock device list, opened the way the Dart side opens it. dartPush builds the start
 * intent for "device_list" with type 1, and the test waits until the right-hand list binds both
 * locks of the first estate. It then opens the filter popup from the title bar and picks the
 * offline option in the first popup row. The list must narrow to one lock, and clicking that lock
 * must start the authorization list with the lock's id and sequence.
 */
package com.brarato.modules.meter

import com.brarato.dartPush
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.Backend
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.base.widget.TitleBar
import com.brarato.consentGiven
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.idleUntil
import com.brarato.modules.meter.ui.activity.DeviceListActivity
import com.brarato.modules.meter.ui.activity.LockAuthorizeListActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The Dart side opens the lock list; the estate with locks lists them, the filter pop narrows
 * them to the offline one, and a lock opens its authorizations.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceListTest {

    @get:Rule
    val backend = Backend()

    /**
     * This is a getter, so it returns the application of the current Robolectric run each time it
     * is read.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun locksOfTheEstateAreListedAndFiltered() {
        consentGiven()
        backend.signIn("13800000002", "Wm@123456")
        val started = dartPush("device_list", hashMapOf("type" to 1))
        val devices = Robolectric.buildActivity(DeviceListActivity::class.java, started).setup().get()
        // The list is searched inside rightContainer, so a view with the same recyclerView id
        // elsewhere is not picked up; that id comes from the com.brarato.yiguanjia R class.
        val list = devices.findViewById<ViewGroup>(R.id.rightContainer).findViewById<RecyclerView>(com.brarato.yiguanjia.R.id.recyclerView)
        // Waiting for a bound holder at position 1, and not just for the item count, makes sure
        // the rows are laid out before they are read or clicked.
        idleUntil { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        val estate = devices.findViewById<RecyclerView>(R.id.estateRecycler).findViewHolderForAdapterPosition(0)!!.itemView as TextView
        assertEquals("翠苑", estate.text.toString())

        val bar = devices.findViewById<TitleBar>(R.id.title_bar)
        // The title bar's last child is taken as its action group, and that group's last child as
        // the filter button; if the title bar's children were reordered, a different view would be
        // clicked.
        val actions = bar.getChildAt(bar.childCount - 1) as ViewGroup
        actions.getChildAt(actions.childCount - 1).performClick()
        // latestPopupWindow is the popup most recently shown by the application, which here is the
        // one the click just opened.
        val pop = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(com.brarato.yiguanjia.R.id.recyclerView)
        idleUntil { pop.findViewHolderForAdapterPosition(0) != null }
        // rb_off in the first popup row picks the offline filter; the list reloads asynchronously,
        // which is why the next step waits.
        pop.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RadioButton>(R.id.rb_off).performClick()
        idleUntil { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // nextStartedActivity removes the recorded intent, so it can only be read once.
        val next = shadowOf(devices).nextStartedActivity
        assertEquals(LockAuthorizeListActivity::class.java.name, next.component?.className)
        // getIntExtra falls back to 0, so a missing lockId makes the test fail with 0 instead of
        // throwing.
        assertEquals(802, next.getIntExtra("lockId", 0))
        assertEquals("L-802", next.getStringExtra("sequenceId"))
    }
}
