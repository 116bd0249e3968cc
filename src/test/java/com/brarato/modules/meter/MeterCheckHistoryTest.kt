/*
 * Voids a meter reading record from its detail screen. With COST_D granted, the history list for
 * cost house 501 opens, and its first row must show "已生成". Clicking that row starts the detail
 * screen, which is then built from the same intent. The detail's menu handler opens a bottom
 * sheet; the test clicks the sheet's second option and confirms it, and backend.server must then
 * hold status 4 for reading bill 1.
 */
package com.brarato.modules.meter

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.Backend
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.consentGiven
import com.brarato.idleUntil
import com.brarato.modules.meter.ui.activity.MeterCheckHistoryActivity
import com.brarato.modules.meter.ui.activity.MeterCheckHistoryDetailActivity
import com.brarato.ui.widget.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/**
 * A meter's reading records list opens a record's detail, whose "作废" voids the record on the
 * stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class MeterCheckHistoryTest {

    @get:Rule
    val backend = Backend()

    @Test
    fun recordIsVoidedFromItsDetail() {
        consentGiven()
        backend.signIn("13800000002", "Wm@123456")
        UserManager.refreshRequests()
        idleUntil { UserManager.hasPermission("COST_D") }
        val intent = Intent(RuntimeEnvironment.getApplication(), MeterCheckHistoryActivity::class.java).putExtra("costHouseId", 501)
        val history = Robolectric.buildActivity(MeterCheckHistoryActivity::class.java, intent).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows load asynchronously, so the first row must be bound before its status is read.
        idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("已生成", row.findViewById<TextView>(R.id.tv_status).text.toString())
        row.performClick()

        // The intent is taken only once and reused to build the detail, so the detail gets exactly
        // the extras the row passed.
        val next = shadowOf(history).nextStartedActivity
        assertEquals(MeterCheckHistoryDetailActivity::class.java.name, next.component?.className)
        val detail = Robolectric.buildActivity(MeterCheckHistoryDetailActivity::class.java, next).setup().get()
        // The handler is called directly with a RoboMenuItem built without arguments, instead of
        // going through an inflated menu; the sheet it opens is then the latest dialog.
        detail.onOptionsItemSelected(RoboMenuItem())
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val options = sheet.findViewById<RecyclerView>(R.id.recyclerView)
        // The sheet's options are bound asynchronously, so the test waits for the second one
        // before clicking it.
        idleUntil { options.findViewHolderForAdapterPosition(1) != null }
        options.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.textView).performClick()
        // getLatestDialog now returns the confirmation opened by the option, not the sheet.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.positiveBtn).performClick()

        idleUntil { detail.isFinishing }
        // The test expects status 4 after voiding, and reads reading bill 1.
        assertEquals(4, backend.server.readingBillStatus(1))
    }
}
