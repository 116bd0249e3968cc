/*
 * Runs the bill screens end to end under Robolectric against the backend server that the Backend
 * rule starts for each test. Every test signs in first. Screens are opened from the intents that
 * the Dart side pushes through dartPush, or that a screen started for a result. The test drives
 * them through views, popup menus, dialogs and date pickers, waits on the main looper with
 * idleUntil, and checks both the rows shown and the records the server stored. Results travel back
 * by passing the child's result code and intent to the parent's receiveResult.
 */
package com.brarato.modules.billcenter

import com.brarato.texts
import com.brarato.dartPush
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.Backend
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.common.UserManager
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.idleUntil
import com.brarato.modules.billcenter.ui.activity.AddBillActivity
import com.brarato.modules.billcenter.ui.activity.BillDetailActivity
import com.brarato.modules.billcenter.ui.activity.BillEditActivity
import com.brarato.modules.billcenter.ui.activity.BillReceivablesActivity
import com.brarato.modules.billcenter.ui.activity.BillRentActivity
import com.brarato.modules.billcenter.ui.activity.BillRentAddModifyActivity
import com.brarato.modules.billcenter.ui.activity.BillRentInfoActivity
import com.brarato.modules.billcenter.ui.activity.BillRefundActivity
import com.brarato.ui.form.ReceiveElement
import com.brarato.consentGiven
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/**
 * The bill detail the Dart side opens, its actions, rent reminder, collecting, refunds, adding bills
 * and the move-out settlement.
 */
@RunWith(RobolectricTestRunner::class)
class BillTest {

    @get:Rule
    val backend = Backend()

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signedIn() {
        // Consent starts the Flutter engine, which dartPush later calls into.
        consentGiven()
        backend.signIn("13800000002", "Wm@123456")
        // the post-login refresh stores the employee's permission codes, which the bill actions check
        UserManager.refreshRequests()
        // Lets the permission refresh reach the server before any screen checks those codes.
        backend.settle()
    }

    /** The post-login refresh keeps the session; later tests start signed out. */
    @After
    fun signOut() {
        // Waits for late background requests before clearing the token, so that they are not
        // answered under the next test's host setting.
        backend.settle()
        UserCache.clearToken()
    }

    /** Dart pushes bill_detail with the bill's id; the screen opens from the started intent. */
    private fun openBill(paymentId: Int): BillDetailActivity {
        // Returns the intent that the home screen started for a result when the Dart side pushed
        // the route.
        val started = dartPush("bill_detail", hashMapOf("paymentId" to paymentId))
        // Resolving through the package manager confirms the route maps to the bill detail
        // activity in the manifest.
        assertEquals(BillDetailActivity::class.java.name, app.packageManager.resolveActivity(started, 0)?.activityInfo?.name)
        val detail = Robolectric.buildActivity(BillDetailActivity::class.java, started).setup().get()
        // Waits for the bill rows to load, which happens off the main thread.
        idleUntil { detail.texts(R.id.billRecycler).contains("账单金额") }
        return detail
    }

    private fun Activity.texts(list: Int): List<String> = findViewById<RecyclerView>(list).apply {
        // Lays the list out 4000 px tall, twice the shared helper's height, so that more rows bind
        // and their texts can be read.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }.texts()

    /**
     * Clicks the matched TextView itself, unlike the shared tap, which climbs to a clickable
     * parent. An absent text throws a NullPointerException.
     */
    private fun View.tap(text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        find(this)!!.performClick()
    }

    private fun moreMenu(detail: BillDetailActivity, item: String) {
        detail.findViewById<View>(R.id.moreBtn).performClick()
        // The more button opens a popup window, and its content is searched for the menu item.
        shadowOf(app).latestPopupWindow.contentView.tap(item)
    }

    /**
     * Presses the positive button of the newest dialog, which answers the confirmation tips below.
     */
    private fun confirmTip() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.positiveBtn).performClick()

    /**
     * Reads the stored payment record from the server as JSON; the test fails with a
     * NullPointerException if no record has that id.
     */
    private fun bill(id: Int) = backend.server.record("payments", id)!!

    @Test
    fun detailShowsAmountsAndChangesDateVoidsAndRevokes() {
        val detail = openBill(501)
        val rows = detail.texts(R.id.billRecycler)
        assertTrue(rows.containsAll(listOf("3200.00", "账单金额", "0.00", "2026-12-20", "张三", "待处理")))

        moreMenu(detail, "改日期")
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // Month 0 is January, so the server should store 2027-01-05.
            updateDate(2027, 0, 5)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Waits first for the server record to change, then for the screen to reload and show the
        // new date.
        idleUntil { bill(501).get("deadLine").asString == "2027-01-05" }
        idleUntil { detail.texts(R.id.billRecycler).contains("2027-01-05") }

        val water = openBill(502)
        moreMenu(water, "作废")
        confirmTip()
        // Voiding finishes the detail screen and stores status 6.
        idleUntil { water.isFinishing }
        assertEquals(6, bill(502).get("status").asInt)

        val voided = openBill(502)
        // A reopened voided bill shows its voided label, and undoing the void returns the status
        // to 2.
        assertTrue(voided.texts(R.id.billRecycler).contains("已作废"))
        voided.findViewById<View>(R.id.cancelVoidBtn).performClick()
        confirmTip()
        idleUntil { bill(502).get("status").asInt == 2 }
    }

    @Test
    fun collectingPartRecordsThePaymentAndTheNextReminder() {
        val detail = openBill(501)
        detail.findViewById<TextView>(R.id.payBtn).apply { assertEquals("收款", text) }.performClick()
        // The collect screen is built from the exact intent the detail screen started, so that its
        // result can be returned to it.
        val started = shadowOf(detail).nextStartedActivityForResult.intent
        val collect = Robolectric.buildActivity(BillReceivablesActivity::class.java, started).setup().get()
        idleUntil { collect.texts(R.id.recyclerView).contains("物业费") }

        // 1000 of the rent now, the property fee in full: the rest of the rent stays due.
        val list = collect.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.texts().contains("租金") }
            .findViewById<EditText>(R.id.amountEdit).setText("1000")
        collect.findViewById<View>(R.id.btn_next).performClick()

        // Runs the looper so that the date picker fragment is committed before the fragment list
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val picker = collect.supportFragmentManager.fragments
            .filterIsInstance<com.wdullaer.materialdatetimepicker.date.DatePickerDialog>().last()
        // Only the year and month of today plus one month are used. For example, in December 2025
        // this gives month index 0 of 2026, and the expected date is 2026-01-10.
        val next = Calendar.getInstance().apply { add(Calendar.MONTH, 1) }
        picker.onDayOfMonthSelected(next.get(Calendar.YEAR), next.get(Calendar.MONTH), 10)
        picker.notifyOnDateListener()
        // Closes the picker after delivering the date, as the dialog does on confirm.
        picker.dismiss()

        idleUntil { collect.isFinishing }
        val bill = bill(501)
        assertEquals(String.format("%d-%02d-10", next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1), bill.get("nextRemindDate").asString)
        // One payment for the part of the rent and one for the fee.
        assertEquals(2, bill.getAsJsonArray("pays").size())
        // Status 2 is expected while part of the rent remains due.
        assertEquals(2, bill.get("status").asInt)

        // Only the result code is returned, with no data; the detail screen then reloads.
        shadowOf(detail).receiveResult(started, collect.let { shadowOf(it).resultCode }, null)
        // Bill 501 holds 3000 rent and a 200 fee. Paying 1000 and 200 leaves 3200 − 1200 = 2000
        // due, with 1200 collected.
        idleUntil { detail.texts(R.id.billRecycler).contains("2000.00") }
        assertTrue(detail.texts(R.id.billRecycler).contains("1200.00"))
    }

    @Test
    fun rentReminderBySmsReachesTheMessages() {
        val detail = openBill(501)
        detail.findViewById<TextView>(R.id.promptBtn).apply { assertEquals("催租", text) }.performClick()
        // The option popup shows after a request returns, so the test waits for it.
        idleUntil { shadowOf(app).latestPopupWindow?.isShowing == true }
        shadowOf(app).latestPopupWindow.contentView.tap("仅发送催租信息")
        // The button label changes once the reminder has been sent.
        idleUntil { detail.findViewById<TextView>(R.id.promptBtn).text == "已催租" }
        // The reminder is the first message the server stored, so it has id 1.
        val message = backend.server.record("messages", 1)!!
        assertEquals("13900000011", message.get("mobile").asString)
        assertEquals(0, message.get("useModel").asInt)
        assertEquals(601, message.get("noticeId").asInt)
        // Sending counts one reminder against the bill.
        assertEquals(1, bill(501).get("remCount").asInt)
    }

    @Test
    fun aRefundBillGoesToTheRefundScreenAndRecordsTheRefund() {
        // Both bills go through the same flow; the screen title differs by bill.
        for ((paymentId, title) in listOf(503 to "退款", 504 to "退定")) {
            val detail = openBill(paymentId)
            // For these bills, the pay button is labelled as a payment out instead of a
            // collection.
            detail.findViewById<TextView>(R.id.payBtn).apply { assertEquals("付款", text) }.performClick()
            val started = shadowOf(detail).nextStartedActivityForResult.intent
            val refund = Robolectric.buildActivity(BillRefundActivity::class.java, started).setup().get()
            idleUntil { refund.texts(R.id.recyclerView).isNotEmpty() }
            assertEquals(title, refund.findViewById<TextView>(R.id.toolbarTxt).text.toString())
            refund.findViewById<View>(R.id.btn_next).performClick()
            idleUntil { refund.isFinishing }
            val bill = bill(paymentId)
            assertEquals(3, bill.get("status").asInt)
            // Confirming records one payment per bill item and sets status 3.
            assertEquals(bill.getAsJsonArray("items").size(), bill.getAsJsonArray("pays").size())
        }
        // The refunded amounts of bill 503 add up to 3500.
        assertEquals(3500.0, bill(503).getAsJsonArray("pays").sumOf { it.asJsonObject.get("amount").asDouble }, 0.001)
    }

    /**
     * Calls texts first only for its layout side effect, then returns the row views that are
     * currently laid out.
     */
    private fun Activity.rows(list: Int): List<View> = findViewById<RecyclerView>(list).let { l ->
        texts(list)
        (0 until l.childCount).map { l.getChildAt(it) }
    }

    @Test
    fun twoFeeLinesAddedToAContractBecomeTwoBills() {
        val screen = Robolectric.buildActivity(AddBillActivity::class.java, dartPush("add_bill", hashMapOf("contractId" to 301))).setup().get()
        // The contract's period row shows that the add screen has finished loading.
        idleUntil { screen.texts(R.id.recyclerView).contains("2026-06-21 至 2026-09-20") }
        // Looks up the fee rows again on each call, so that rows added or rebound since the last
        // call are found. Only rows with an amount field count.
        fun fee(index: Int) = screen.rows(R.id.recyclerView).filter { it.findViewById<View>(R.id.amountTxt) != null }[index]

        fee(0).findViewById<EditText>(R.id.amountTxt).setText("100")
        // Tapping the add row appends a second fee line.
        screen.rows(R.id.recyclerView).first { it.texts().contains("+ 添加费用") }.performClick()
        fee(1).findViewById<View>(R.id.typeTxt).performClick()
        // Picks the second entry in the type list; the check below expects it to name the 50 line.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        fee(1).findViewById<EditText>(R.id.amountTxt).setText("50")
        // 100 + 50 gives a total of 150.0.
        assertEquals("总额：150.0 元", screen.findViewById<TextView>(R.id.tx_bill_amount).text.toString())

        screen.findViewById<View>(R.id.btn_finish).performClick()
        idleUntil { screen.isFinishing }
        // The two new bills get ids 505 and 506, after the records already held by the server.
        val added = (505..506).map { bill(it) }
        // Each fee line becomes its own bill, keeping the order of the lines.
        assertEquals(listOf("维修费" to 100.0, "保洁费" to 50.0), added.map { it.get("typeName").asString to it.getAsJsonArray("items")[0].asJsonObject.get("amount").asDouble })
        added.forEach { assertEquals(301, it.get("contractId").asInt); assertEquals("2026-06-21", it.get("deadLine").asString) }
        // After saving, Flutter is told to refresh the contract's bill list.
        assertEquals("update_contract_bill_list", Faraday.engine.dartExecutor.sentOn(Faraday.NOTIFICATION_CHANNEL).last().method)
    }

    /**
     * Returns the first laid-out row whose texts include the given text; throws if there is none.
     */
    private fun Activity.row(text: String) = rows(R.id.recyclerView).first { it.texts().contains(text) }

    private fun Activity.rowValue(text: String) = row(text).findViewById<TextView>(R.id.valueTxt).text.toString()

    /** The screen this one started for a result, and the intent it got. */
    private inline fun <reified A : Activity> opened(from: Activity) = shadowOf(from).nextStartedActivityForResult.intent
        .let { it to Robolectric.buildActivity(A::class.java, it).setup().get() }

    /**
     * Gives the caller this screen's result code and intent for the given started intent.
     */
    private fun Activity.returnTo(caller: Activity, started: android.content.Intent) =
        shadowOf(caller).receiveResult(started, shadowOf(this).resultCode, shadowOf(this).resultIntent)

    @Test
    fun editingABillReplacesItsAmountsAndDeadline() {
        val detail = openBill(501)
        moreMenu(detail, "编辑")
        val (started, edit) = opened<BillEditActivity>(detail)
        idleUntil { edit.texts(R.id.recyclerView).contains("物业费") }
        val fee = edit.row("物业费").findViewById<EditText>(R.id.amountTxt)
        val total = edit.findViewById<TextView>(R.id.tx_bill_amount)
        // The starting total is 3000 rent plus the 200 fee.
        assertEquals("总额：3200.0 元", total.text.toString())

        fee.setText("")
        edit.findViewById<View>(R.id.btn_finish).performClick()
        // An empty amount stops the save and shows a toast; the screen stays open.
        assertEquals("请填写费用金额", ShadowToast.getLatestToast().view.texts().single())
        fee.setText("250")
        // 3000 + 250 gives 3250.
        assertEquals("总额：3250.0 元", total.text.toString())
        edit.row("最晚付款日").performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Sets January 5th, 2027 as the latest pay date; month 0 is January.
        edit.supportFragmentManager.fragments.filterIsInstance<com.wdullaer.materialdatetimepicker.date.DatePickerDialog>().last().apply {
            onDayOfMonthSelected(2027, 0, 5)
            notifyOnDateListener()
            dismiss()
        }
        edit.findViewById<View>(R.id.btn_finish).performClick()
        idleUntil { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        val saved = bill(501)
        // The rent stays at 3000 and only the fee changes.
        assertEquals(listOf(3000.0, 250.0), saved.getAsJsonArray("items").map { it.asJsonObject.get("amount").asDouble })
        assertEquals("2027-01-05", saved.get("deadLine").asString)

        edit.returnTo(detail, started)
        idleUntil { detail.texts(R.id.billRecycler).contains("3250.00") }
        // The detail screen shows the new fee with 250 still outstanding, and the new deadline.
        assertTrue(detail.texts(R.id.billRecycler).containsAll(listOf("250.00（未结 250.00）", "2027-01-05")))
    }

    @Test
    fun lessDepositRefundedBecomesAPenaltyAndTheContractMovesOut() {
        val rent = Robolectric.buildActivity(BillRentActivity::class.java,
            dartPush("bill_rent", hashMapOf("contractId" to 301, "billType" to 1, "paymentType" to 1))).setup().get()
        idleUntil { rent.texts(R.id.recyclerView).contains("应退租客金额") }
        // due by the contract's end: the rent bill (3000 + 200) and the water bill (80); the deposit goes back
        assertEquals(listOf("-3,000.00", "+3,280.00"), listOf("应退租客金额", "扣除租客金额").map { rent.rowValue(it) })

        rent.row("应退租客金额").performClick()
        val (infoStarted, info) = opened<BillRentInfoActivity>(rent)
        // The first row opens the editor for that refund item.
        info.rows(R.id.recyclerView)[0].findViewById<View>(R.id.content).performClick()
        val (itemStarted, item) = opened<BillRentAddModifyActivity>(info)
        item.row("金额").findViewById<EditText>(R.id.valueTxt).apply {
            // The field is entered and left, as a user would do, so that any handling tied to
            // focus sees the typed amount.
            requestFocus()
            setText("2500")
            clearFocus()
        }
        item.findViewById<View>(R.id.saveBtn).performClick()
        // Results pass back one screen at a time: the item editor returns to the info screen, and
        // the info screen returns to the move-out screen.
        item.returnTo(info, itemStarted)
        info.findViewById<View>(R.id.saveBtn).performClick()
        info.returnTo(rent, infoStarted)
        // The refund due drops from 3000 to 2500.
        assertEquals("-2,500.00", rent.rowValue("应退租客金额"))

        rent.findViewById<View>(R.id.btn_next).performClick()
        confirmTip()
        idleUntil { rent.isFinishing }
        val contract = backend.server.record("billContracts", 301)!!
        // Confirming moves the contract to status 4.
        assertEquals(4, contract.get("status").asInt)
        val items = contract.getAsJsonObject("unrent").getAsJsonArray("items").map { it.asJsonObject }
        // The 500 kept from the deposit, 3000 − 2500, is recorded as a penalty item. The deposit
        // item keeps its full 3000.
        assertEquals(500.0, items.single { it.get("typeName").asString == "违约金" }.get("amount").asDouble, 0.001)
        assertEquals(3000.0, items.single { it.get("typeName").asString == "押金" }.get("amount").asDouble, 0.001)
        // The rent bill is settled as part of the move-out.
        assertEquals(3, bill(501).get("status").asInt)
    }

    @Test
    fun aPartPaymentLeavesTheRestDue() {
        // An item with 3000 due starts with operType 1.
        val item = ReceiveElement.Item(5011, 1, 3000.0)
        assertEquals(1, item.operType)
        // Receiving 1000 of 3000 gives operType 3, while receiving the full 3000 gives 1.
        assertEquals(3, item.receive(1000.0).operType)
        assertEquals(1, item.receive(3000.0).operType)
    }
}
