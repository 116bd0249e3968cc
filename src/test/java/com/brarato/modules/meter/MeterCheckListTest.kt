/*
 * Walks the meter reading list of estate 11 as a user with COST_A. It checks the three filter tabs
 * and the default electricity meters, switches the type filter to cold water and back through the
 * DropDownMenu popup, and then enters readings. A reading below the last one is refused with a
 * toast and no screen is started. Two valid readings are then saved, MeterCheckResultActivity
 * starts, and the list reloads with the new readings. findMainList finds the RecyclerView bound to
 * baseQuickAdapter when the first view with the recyclerView id is a different list.
 */
package com.brarato.modules.meter

import android.content.Intent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.Backend
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.filter.DropDownMenu
import com.brarato.idleUntil
import com.brarato.modules.meter.ui.activity.MeterCheckListActivity
import com.brarato.modules.meter.ui.activity.MeterCheckResultActivity
import com.brarato.consentGiven
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * An estate's meters with floor, type and signing filters; two readings submitted are kept by
 * the stand-in; a reading below the last one is refused.
 */
@RunWith(RobolectricTestRunner::class)
class MeterCheckListTest {

    @get:Rule
    val backend = Backend()

    @Test
    fun readTwoMetersAndRefuseALowerReading() {
        consentGiven()
        backend.signIn("13800000002", "Wm@123456")
        UserManager.refreshRequests()
        idleUntil { UserManager.hasPermission("COST_A") }
        val intent = Intent(RuntimeEnvironment.getApplication(), MeterCheckListActivity::class.java)
            .putExtra("id", 11).putExtra("name", "翠苑一区").putExtra("estateStatus", 2)
        val activity = Robolectric.buildActivity(MeterCheckListActivity::class.java, intent).setup().get()
        // The tab labels and the data checks below need the first load to have finished.
        idleUntil { activity.baseQuickAdapter.data.isNotEmpty() }

        // Floor, meter type (electricity first) and signing filters; the electricity meters of let rooms.
        val tabs = activity.findViewById<DropDownMenu>(R.id.dropDownMenu).getChildAt(0) as ViewGroup
        assertEquals(listOf("楼层", "电", "签约房"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })
        // Worked case: with the default electricity filter, cost houses 501 and 502 are listed in
        // that order.
        assertEquals(listOf(501, 502), activity.baseQuickAdapter.data.map { it.costHouseId })

        // Cold water instead: one meter.
        tabs.getChildAt(1).performClick()
        val popup = activity.findViewById<DropDownMenu>(R.id.dropDownMenu).getChildAt(1) as ViewGroup
        // The second panel in the popup container belongs to the second tab, the meter type
        // filter.
        val typeList = popup.getChildAt(1).findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { typeList.findViewHolderForAdapterPosition(1) != null }
        // In the type list, position 1 is cold water, which leaves only cost house 503; position
        // 0, clicked later, is electricity again.
        typeList.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleUntil { activity.baseQuickAdapter.data.map { it.costHouseId } == listOf(503) }
        assertEquals("冷水", (tabs.getChildAt(1) as TextView).text.toString())

        // Back to electricity; readings for both meters.
        tabs.getChildAt(1).performClick()
        idleUntil { typeList.findViewHolderForAdapterPosition(0) != null }
        typeList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { activity.baseQuickAdapter.data.size == 2 }
        // findViewById returns the first view with that id; if it is not bound to
        // baseQuickAdapter, the whole view tree is searched for the list that is.
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerView).let { main ->
            if (main.adapter === activity.baseQuickAdapter) main else (main.rootView as ViewGroup).findMainList(activity)
        }
        // Unlike the other forms, no focus is cleared here, so the list must take the value
        // straight from the edited text.
        fun enter(position: Int, reading: String) {
            idleUntil { rows.findViewHolderForAdapterPosition(position) != null }
            val edit = rows.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<EditText>(R.id.nowEdt)
            edit.performClick()
            edit.setText(reading)
        }
        // A reading of 100 on the first meter is below its last reading, so saving must be
        // refused.
        enter(0, "100")
        activity.findViewById<TextView>(R.id.btn_save).performClick()
        assertEquals("本次读数不能小于上次读数", ShadowToast.getTextOfLatestToast())
        // No screen may start when the check fails.
        assertNull(shadowOf(activity).nextStartedActivity)

        // Row 0 is corrected to 130.5 and row 1 set to 95; both must pass the check before the
        // result screen opens.
        enter(0, "130.5")
        enter(1, "95")
        activity.findViewById<TextView>(R.id.btn_save).performClick()
        // peekNextStartedActivity leaves the intent in place, so nextStartedActivity on the next
        // line still finds it.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MeterCheckResultActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // The floats compare exactly because 130.5 and 95 are both exact binary values.
        idleUntil { activity.baseQuickAdapter.data.map { it.currScale } == listOf(130.5f, 95f) }
    }

    /**
     * This is a depth-first search over the children. When a subtree has no match, the nested call
     * throws NoSuchElementException; runCatching swallows it and the loop moves on. A match
     * returns straight out of the outer call, because runCatching is inline.
     */
    private fun ViewGroup.findMainList(activity: MeterCheckListActivity): RecyclerView {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is RecyclerView && child.adapter === activity.baseQuickAdapter) return child
            if (child is ViewGroup) runCatching { return child.findMainList(activity) }
        }
        // This is reached only when no child matches; at the top level the test fails, and in a
        // nested call the caller tries the next sibling.
        throw NoSuchElementException()
    }
}
