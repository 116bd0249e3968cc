/*
 * Fills in the authorization form for a new entry on lock 801 and checks what backend.server
 * stores for that lock. The activity starts with isEdit false. Two text rows are filled, and the
 * date row at position 5 opens a DatePickerDialog whose date is set directly. Once the bottom
 * button has submitted and the activity finishes, the last stored authorization is compared field
 * by field.
 */
package com.brarato.modules.meter

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.brarato.Backend
import com.brarato.R
import com.brarato.consentGiven
import com.brarato.idleUntil
import com.brarato.modules.meter.ui.activity.LockAuthorizeEditActivity
import com.brarato.ui.widget.BottomButton
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A new authorization filled in on the form is kept on the lock by the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class LockAuthorizeEditTest {

    @get:Rule
    val backend = Backend()

    @Test
    fun newAuthorizationIsKept() {
        consentGiven()
        backend.signIn("13800000002", "Wm@123456")
        // 801L makes lockId a Long extra, which is readable with getLongExtra but not with
        // getIntExtra.
        val intent = Intent(RuntimeEnvironment.getApplication(), LockAuthorizeEditActivity::class.java)
            .putExtra("lockId", 801L).putExtra("isEdit", false)
        val activity = Robolectric.buildActivity(LockAuthorizeEditActivity::class.java, intent).setup().get()
        val form = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Position 5 is the furthest row the test uses, so once it is bound, every row touched
        // below is bound too.
        idleUntil { form.findViewHolderForAdapterPosition(5) != null }
        // Focus is requested before setText and cleared after it, like a user leaving the field,
        // so a row that keeps its value on losing focus also records the text.
        fun type(position: Int, text: String) = form.findViewHolderForAdapterPosition(position)!!.itemView
            .findViewById<EditText>(R.id.valueTxt).apply { requestFocus(); setText(text); clearFocus() }
        type(2, "李雷")
        type(3, "13900000022")
        form.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        // Running the main looper lets the click's pending work add the picker fragment before the
        // fragment manager is searched.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // last() takes the newest picker in case more than one was added.
        activity.supportFragmentManager.fragments.filterIsInstance<DatePickerDialog>().last().apply {
            onDayOfMonthSelected(2027, 5, 30)
            // onDayOfMonthSelected only changes the picker's selection; notifyOnDateListener
            // passes it on to the activity's listener.
            notifyOnDateListener()
            dismiss()
        }
        activity.findViewById<BottomButton>(R.id.bottomBtn).mainButton!!.performClick()

        idleUntil { activity.isFinishing }
        // last() takes the newest entry, so authorizations already on lock 801 do not affect the
        // checks.
        val kept = backend.server.lockAuths(801).map { it.asJsonObject }.last()
        assertEquals("李雷", kept.get("autherName").asString)
        assertEquals("13900000022", kept.get("phone").asString)
        // The test never sets authType, so the value 1 must come from the form itself.
        assertEquals(1, kept.get("authType").asInt)
    }
}
