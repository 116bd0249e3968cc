/*
 * Follows the result screen into reading approval. It waits until COSTCHECK_A is granted and the
 * preference has meterReadingApproval set to 1, then opens the result screen with canApproval
 * true. The screen's first button must read "去审批" and start ApprovalMeterActivity, which is built
 * from that intent. Ticking the first row raises the pass button's count to one, and passing must
 * move reading bill 2 from status 2 to 1 and empty the list.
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
import com.brarato.modules.approval.ui.ApprovalMeterActivity
import com.brarato.modules.meter.ui.activity.MeterCheckResultActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The reading result and the approval screen: with reading approval on, the result screen leads to the readings
 * waiting for approval; ticking one and passing it makes its bill on the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class MeterCheckResultTest {

    @get:Rule
    val backend = Backend()

    @Test
    fun resultLeadsToApprovalWhichMakesTheBill() {
        consentGiven()
        backend.signIn("13800000002", "Wm@123456")
        UserManager.refreshRequests()
        // Both values are polled together because the refresh may deliver permissions and
        // preference at different times; with preference?., a null preference just keeps the wait
        // going.
        idleUntil { UserManager.hasPermission("COSTCHECK_A") && UserManager.preference?.comm?.meterReadingApproval == 1 }
        val intent = Intent(RuntimeEnvironment.getApplication(), MeterCheckResultActivity::class.java).putExtra("canApproval", true)
        val result = Robolectric.buildActivity(MeterCheckResultActivity::class.java, intent).setup().get()
        val first = result.findViewById<TextView>(R.id.firstClickView)
        assertEquals("去审批", first.text.toString())
        first.performClick()

        val next = shadowOf(result).nextStartedActivity
        assertEquals(ApprovalMeterActivity::class.java.name, next.component?.className)
        val approval = Robolectric.buildActivity(ApprovalMeterActivity::class.java, next).setup().get()
        val list = approval.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        // Status 2 is checked before any click, so the later change to 1 can only come from
        // passing.
        assertEquals(2, backend.server.readingBillStatus(2))
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.rl_choice).performClick()
        val pass = approval.findViewById<TextView>(R.id.tv_click)
        // The number in brackets counts the ticked rows, here one.
        assertEquals("审批通过（1）", pass.text.toString())
        pass.performClick()

        // The server update and the list reload are waited for separately, since they need not
        // finish together.
        idleUntil { backend.server.readingBillStatus(2) == 1 }
        idleUntil { approval.baseQuickAdapter.data.isEmpty() }
    }
}
