/*
 * Exercises the authorization list of lock 801. After sign-in, the permissions are refreshed and
 * the test waits for LOCK_E, then opens the list through dartPush. The first row's right_toggle
 * switches between "停止" and "恢复", and each switch is checked against the status backend.server
 * keeps for the first authorization. right_delete must then empty both the server list and the
 * adapter, and tv_click must start the edit screen for a result with the same lock id.
 */
package com.brarato.modules.meter

import com.brarato.dartPush
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.Backend
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.consentGiven
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.idleUntil
import com.brarato.modules.meter.ui.activity.LockAuthorizeEditActivity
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
 * The Dart side opens a lock's authorizations; stopping, resuming and deleting one change the
 * lock's list on the stand-in, and "门锁授权" opens the add screen.
 */
@RunWith(RobolectricTestRunner::class)
class LockAuthorizeListTest {

    @get:Rule
    val backend = Backend()

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun authorizationsAreStoppedResumedAndDeleted() {
        consentGiven()
        backend.signIn("13800000002", "Wm@123456")
        // refreshRequests loads asynchronously; the wait below holds until LOCK_E is granted, so
        // the list is built with that permission already known.
        UserManager.refreshRequests()
        idleUntil { UserManager.hasPermission("LOCK_E") }
        val started = dartPush("lock_authorize_list", hashMapOf("lockId" to 801))
        val locks = Robolectric.buildActivity(LockAuthorizeListActivity::class.java, started).setup().get()
        val list = locks.findViewById<RecyclerView>(R.id.recyclerView)
        // This returns null until the first row is bound, so idleUntil can poll it without
        // throwing.
        fun row(id: Int) = list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(id)
        // The label changes only after the server answers, so each click below waits for the new
        // label before it reads the server state.
        idleUntil { row(R.id.right_toggle)?.text == "停止" }

        row(R.id.right_toggle)!!.performClick()
        idleUntil { row(R.id.right_toggle)?.text == "恢复" }
        // Worked case: after "停止" the stored status is 1, and after "恢复" it goes back to 0.
        assertEquals(1, backend.server.lockAuths(801)[0].asJsonObject.get("status").asInt)
        row(R.id.right_toggle)!!.performClick()
        idleUntil { row(R.id.right_toggle)?.text == "停止" }
        assertEquals(0, backend.server.lockAuths(801)[0].asJsonObject.get("status").asInt)
        row(R.id.right_delete)!!.performClick()
        // Both conditions are checked because the server can drop the entry before the adapter's
        // data is cleared.
        idleUntil { backend.server.lockAuths(801).size() == 0 && locks.baseQuickAdapter.data.isEmpty() }

        locks.findViewById<TextView>(R.id.tv_click).performClick()
        // The edit screen is started for a result, so it is found with
        // nextStartedActivityForResult and not with nextStartedActivity.
        val edit = shadowOf(locks).nextStartedActivityForResult.intent
        assertEquals(LockAuthorizeEditActivity::class.java.name, edit.component?.className)
        // lockId came from Dart as the Int 801 but must reach the edit screen as a Long;
        // getLongExtra returns the fallback 0 for an Int extra.
        assertEquals(801L, edit.getLongExtra("lockId", 0))
    }
}
