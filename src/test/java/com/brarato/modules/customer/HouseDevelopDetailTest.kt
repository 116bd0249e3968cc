/*
 * Drives the landlord-lead detail screen under Robolectric, with a signed-in user against the
 * Backend rule. It opens lead 801 and waits until both the header and the two stored follow-ups
 * have loaded. It then records a new follow-up through the dialog and checks it twice: once at the
 * top of the on-screen list and once appended to the lead's record on the server. Every check
 * after a load or a submit waits with idleUntil, because the screen fills itself in
 * asynchronously.
 */
package com.brarato.modules.customer

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.Backend
import com.brarato.R
import com.brarato.consentGiven
import com.brarato.idleUntil
import com.brarato.modules.customer.service.bean.HouseDevelopInfo
import com.brarato.modules.customer.ui.activity.HouseDevelopDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The lead list opens a landlord lead; its follow-ups show newest first and a new one is recorded.
 */
@RunWith(RobolectricTestRunner::class)
class HouseDevelopDetailTest {

    /**
     * Answers the screen's requests and keeps the lead records that the last assertions read back
     * with server.record.
     */
    @get:Rule
    val backend = Backend()

    @Before
    fun signedIn() {
        // Consent is given before signing in, and both happen before the activity is built, so the
        // screen starts with a session.
        consentGiven()
        backend.signIn("13800000003", "Ln@123456")
    }

    /**
     * A RecyclerView only creates child views once it is measured and laid out. The fixed
     * 1080x4000 box lets every follow-up row exist, so the row texts can be read. Rows without a
     * tv_content view are dropped by mapNotNull.
     */
    private fun RecyclerView.comments(): List<String> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(R.id.tv_content)?.text?.toString() }
    }

    /**
     * Depth-first search that checks the view itself first, then each child in order. It returns
     * the first match, or null if nothing under this view passes the test.
     */
    private fun View.find(test: (View) -> Boolean): View? = if (test(this)) this
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(test) } }

    @Test
    fun showsTheLeadAndRecordsAFollowUp() {
        val intent = Intent(RuntimeEnvironment.getApplication(), HouseDevelopDetailActivity::class.java)
                .putExtra(HouseDevelopDetailActivity.INFO, HouseDevelopInfo().apply { id = 801 })
        val page = Robolectric.buildActivity(HouseDevelopDetailActivity::class.java, intent).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        // The name and the follow-ups can arrive separately, so the wait covers both before
        // anything is asserted.
        idleUntil { list.comments().size == 2 && page.findViewById<TextView>(R.id.tv_name).text.isNotEmpty() }
        assertEquals("孙立", page.findViewById<TextView>(R.id.tv_name).text)
        assertEquals("2室1厅 | 空置 | 文三路 100 号 2 幢 301", page.findViewById<TextView>(R.id.tv_content).text)
        // The list shows the most recent follow-up first.
        assertEquals(listOf("业主下周回杭州", "业主愿意托管，租金再谈"), list.comments())

        page.findViewById<View>(R.id.btn_follow_up).performClick()
        // The dialog opened by the follow-up button is the latest AlertDialog Robolectric saw. Its
        // only EditText is found by walking its decor view.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (dialog.window!!.decorView.find { it is EditText } as EditText).setText("约好周六看房")
        // The positive button submits the text to the server.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The list grows to three rows only after the server has accepted the new follow-up and
        // the screen has reloaded.
        idleUntil { list.comments().size == 3 }
        assertEquals("约好周六看房", list.comments().first())
        // On the server the new entry lands at index 2, the end of the stored array, even though
        // the screen shows it first. It carries the signed-in user's name.
        val follows = backend.server.record("leads", 801)!!.getAsJsonArray("follows")
        assertEquals(3, follows.size())
        assertEquals("李娜", follows[2].asJsonObject.get("userName").asString)
    }
}
