package com.brarato.modules.contract_tenant

import com.brarato.tap
import com.brarato.texts
import com.brarato.dartPush
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.brarato.Backend
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.consentGiven
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.idleUntil
import com.brarato.modules.contract_tenant.activity.ReserveCreateActivity
import com.brarato.modules.contract_tenant.activity.TenantContractActivity
import com.brarato.modules.contract_tenant.activity.ViewBillActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import android.webkit.WebView
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.base.widget.dialog.DoublePicker
import com.aigestudio.wheelpicker.WheelPicker
import java.io.File

/**
 * The Dart side opens the tenant contract editor for a vacant room; a paper contract is
 * filled in, passes the checks, previews its bills and is created on the stand-in with them.
 */
@RunWith(RobolectricTestRunner::class)
open class TenantContractTest {

    @get:Rule
    val backend = Backend()

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signedIn() {
        consentGiven()
        backend.signIn("13800000002", "Wm@123456")
        UserManager.refreshRequests()
        idleUntil { runCatching { UserManager.getPreference() }.isSuccess && UserManager.hasPermission("FMCONINFO_A") }
    }

    fun Activity.rows(id: Int): RecyclerView = findViewById<RecyclerView>(id).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(12000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 12000)
    }

    /** Taps the text shown in the form, as a finger does: the nearest clickable view under it. */
    fun Activity.tap(text: String, list: Int = R.id.recycleView) = rows(list).tap(text)

    /** Types into the field of the row titled [title]. */
    fun Activity.type(title: String, text: String) {
        val list = rows(R.id.recycleView)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.texts().contains(title) }
        fun edit(v: View): EditText? = when (v) {
            is EditText -> v
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { edit(v.getChildAt(it)) }
            else -> null
        }
        edit(row)!!.apply {
            requestFocus()
            setText(text)
            clearFocus()
        }
    }

    @Test
    fun newPaperContractPreviewsItsBillsAndIsCreated() {
        val preview = previewNewPaperContract()
        preview.findViewById<View>(R.id.btn_create).performClick()
        idleUntil { preview.isFinishing }
        val created = backend.server.tenantContract(3001)!!
        assertEquals("韩梅梅", created.getAsJsonObject("flatmate").get("firstName").asString)
        assertEquals("330106199204152622", created.getAsJsonObject("flatmate").get("idNum").asString)
        assertEquals(3, created.get("contractType").asInt)
        assertEquals(13, created.getAsJsonArray("bills").size())
        // the form's two deposits, then the rent with the monthly property fee
        assertEquals("[常规押金 4000.0, 门卡押金 100.0, 租金 2000.0, 物业费 50.0]", created.getAsJsonArray("bills").take(2)
            .flatMap { it.asJsonObject.getAsJsonArray("items") }.map { "${it.asJsonObject["typeName"].asString} ${it.asJsonObject["amount"].asDouble}" }.toString())
    }

    /** 预览合同 on an electronic contract shows the company's template filled from the contract. */
    @Test
    fun electronicContractPreviewShowsTheFilledTemplate() {
        val editor = openNewContract()
        editor.tap("1年")
        editor.type("证件号码", "330106199204152622")
        editor.findViewById<View>(R.id.previewBtn).performClick()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val web = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as WebView
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("承租方：韩梅梅，证件号码：330106199204152622，电话：13900000033</p><p>租赁房屋：翠苑一区 1 幢 101 A 室"))
    }

    /** The checker stops a binding (paper) contract whose tenant has no ID number. */
    @Test
    fun bindingContractWithoutIdNumberIsStopped() {
        val editor = openNewContract()
        editor.tap("纸质合同")
        // no invitation SMS: the ID number is then no longer a required row
        val list = editor.rows(R.id.recycleView)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.texts().contains("短信通知租客完成合同绑定") }
        row.findViewById<View>(R.id.checkBox).performClick()
        editor.tap("1年")
        idleUntil { editor.rows(R.id.recycleView).texts().contains("1年") }
        editor.findViewById<TextView>(R.id.nextBtn).performClick()
        idleUntil { (ShadowDialog.getLatestDialog() as? TipDialog)?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog().window!!.decorView.texts().contains("信息完善"))
        assertEquals(null, generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == ViewBillActivity::class.java.name })
    }

    @Test
    fun resetSubmitsToItsPath() = submitsTo(1, 2901, 1041, "POST contract/reset-contract-fm/2901")

    @Test
    fun renewalSubmitsToItsPath() = submitsTo(2, 2901, 1041, "POST contract/renew-contract-fm/2901")

    @Test
    fun reserveSignSubmitsToItsPath() = submitsTo(3, 501, 1002, "POST contract/reserve-pre-contract/501")

    @Test
    fun modifySubmitsToItsPath() = submitsTo(4, 2901, 1041, "POST contract/approval-contract-flatmate/2901")

    @Test
    fun yfxSignSubmitsToItsPath() {
        submitsTo(5, 501, 1002, "POST ada-service/contract/sign")
        // the booking's room is let by the contract stored
        idleUntil { backend.server.tenantContract(3001)?.getAsJsonObject("contract")?.get("roomId")?.asInt == 1002 }
    }

    /** The employee with neither contract code (FMCONINFO_A, FMCONINFO_AO) signs in instead. */
    fun signInWithoutContractCodes() {
        // The first account's lookups are answered first, so none of them lands after these.
        backend.settle()
        backend.signIn("10000000001", "Sh@123456")
        UserManager.refreshRequests()
        idleUntil { runCatching { UserManager.getPreference() }.isSuccess && !UserManager.hasPermission("FMCONINFO_A") }
        backend.settle()
    }

    /** Signing a booking opens on paper without the e-contract code; the invitation SMS shown checked is asked for. */
    @Test
    fun reserveSignOnPaperAsksForTheInvitationSms() {
        signInWithoutContractCodes()
        submitsTo(3, 501, 1002, "POST contract/reserve-pre-contract/501")
        assertEquals(1, backend.server.tenantContract(3001)!!.getAsJsonObject("contract").get("sendMsg").asInt)
    }

    /** Without either contract code, a tap on 纸质合同 is refused and the new contract stays electronic. */
    @Test
    fun paperRefusedWithoutContractCodesKeepsElectronic() {
        signInWithoutContractCodes()
        val editor = openNewContract()
        editor.tap("纸质合同")
        val list = editor.rows(R.id.recycleView)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.texts().contains("纸质合同") }
        assertEquals(listOf(false, true), listOf(R.id.rb1, R.id.rb2).map { row.findViewById<RadioButton>(it).isChecked })
        assertEquals(listOf("您没有签约纸质合同的权限"), ShadowToast.getLatestToast().view!!.texts())
    }

    /** Opens the editor with [action] on a contract or booking as it stands, submits it (through the bills when asked) and expects [path]. */
    fun submitsTo(action: Int, contractId: Int, roomId: Int, path: String) {
        val editor = openEditor(hashMapOf("action" to action, "contractId" to contractId,
            "houseId" to (if (roomId == 1041) 104 else 101), "roomId" to roomId, "bizType" to 2), "付款方式")
        // on paper, a year from its start
        if ("纸质合同" in editor.rows(R.id.recycleView).texts()) editor.tap("纸质合同")
        editor.tap("1年")
        editor.findViewById<TextView>(R.id.nextBtn).performClick()
        idleUntil {
            generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == ViewBillActivity::class.java.name }
                ?.let { bills ->
                    val preview = Robolectric.buildActivity(ViewBillActivity::class.java, bills).setup().get()
                    idleUntil { preview.findViewById<TextView>(R.id.tx_total_price).text.toString() != "0" } // "0" until the preview is in
                    preview.findViewById<View>(R.id.btn_create).performClick()
                }
            path in backend.server.calls()
        }
    }

    fun openNewContract(): TenantContractActivity = openEditor(hashMapOf(
        "action" to 0, "houseId" to 101, "roomId" to 1001, "bizType" to 2,
        "addressFull" to "翠苑一区 1 幢 101 A 室", "fullName" to "韩梅梅", "mobilePhone" to "13900000033"
    ))

    fun openEditor(arguments: HashMap<String, Any>, shown: String = "承租人姓名") =
        openRoute("tenant_contract", arguments, TenantContractActivity::class.java, shown)

    /** The Dart side pushes the native route [name] with [arguments]; waits for the row [shown]. */
    fun <A : Activity> openRoute(name: String, arguments: HashMap<String, Any>, screen: Class<A>, shown: String): A {
        val started = dartPush(name, arguments)
        val opened = Robolectric.buildActivity(screen, started).setup().get()
        idleUntil { opened.rows(R.id.recycleView).texts().contains(shown) }
        return opened
    }

    /** The Dart side opens the booking screen with the room's data; an offline booking is created and kept by the stand-in. */
    @Test
    fun bookingIsCreated() {
        val room = """{"bizType": 2, "houseId": 101, "roomId": 1001, "addressFull": "翠苑一区 1 幢 101 A 室", "fullName": "韩梅梅", "mobilePhone": "13900000033"}"""
        val booking = openRoute("reserve_create", hashMapOf("data" to room), ReserveCreateActivity::class.java, "承租人姓名")
        booking.tap("线下支付定金")
        booking.tap("1年")
        booking.findViewById<TextView>(R.id.nextBtn).performClick()
        idleUntil { booking.isFinishing }
        // the name and the room's asked rent shown on opening are what is booked
        assertEquals("韩梅梅", backend.server.booking(502)!!.getAsJsonObject("flatmate").get("firstName").asString)
        assertEquals(2000f, backend.server.booking(502)!!.getAsJsonObject("contract").get("price").asFloat)
    }

    /** The booking's rent follows the asked price of the payment cycle picked, and its deposit the rent times the deposit's months. */
    @Test
    fun bookingRentAndDepositFollowThePaymentCycle() {
        val room = """{"bizType": 2, "houseId": 101, "roomId": 1001, "fullName": "韩梅梅", "mobilePhone": "13900000033"}"""
        val booking = openRoute("reserve_create", hashMapOf("data" to room), ReserveCreateActivity::class.java, "承租人姓名")
        assertTrue(booking.rows(R.id.recycleView).texts().containsAll(listOf("2,000.00", "4,000.00")))
        booking.tap("付款方式")
        val picker = ShadowDialog.getLatestDialog() as DoublePicker<*, *>
        picker.findViewById<WheelPicker>(R.id.wheel1).selectedItemPosition = 1
        picker.findViewById<View>(R.id.okBtn).performClick()
        idleUntil { booking.rows(R.id.recycleView).texts().containsAll(listOf("季付门卡押金", "1,900.00", "3,800.00")) }
    }

    /** A new paper contract for the room, a year long, up to its bills preview. */
    fun previewNewPaperContract(): ViewBillActivity {
        val editor = openNewContract()

        // the asked monthly rent of the room and a deposit of two months come in by themselves
        assertTrue(editor.rows(R.id.recycleView).texts().toString(), editor.rows(R.id.recycleView).texts().contains("2,000.00"))
        editor.tap("纸质合同")
        editor.tap("1年")
        idleUntil { editor.rows(R.id.recycleView).texts().contains("1年") }
        editor.type("证件号码", "330106199204152622")

        editor.findViewById<TextView>(R.id.nextBtn).performClick()
        var bills: Intent? = null
        idleUntil {
            bills = generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == ViewBillActivity::class.java.name }
            bills != null
        }
        val preview = Robolectric.buildActivity(ViewBillActivity::class.java, bills).setup().get()
        idleUntil { preview.findViewById<TextView>(R.id.tx_total_price).text.toString() != "0" } // "0" until the preview is in
        // the deposit of two months and the key card's 100, twelve monthly rents and property fees of 50
        assertEquals("28,700.00", preview.findViewById<TextView>(R.id.tx_total_price).text.toString())
        return preview
    }

    companion object {
        private lateinit var data: File

        /** The company has bought contracts: a paid state set by the test alone. */
        @BeforeClass
        @JvmStatic
        fun paidContracts() {
            val json = JsonParser.parseString(File("stubs/server/data.json").readText()).asJsonObject
            (json.getAsJsonArray("companies")[0] as JsonObject).addProperty("contractQuota", 5)
            // a running paper contract of room 1041 to reset, renew and modify
            json.getAsJsonArray("tenantContracts").add(JsonParser.parseString("""{"companyId": 1, "action": 0, "contractType": 3, "status": 1,
                "contract": {"id": 2901, "bizType": 2, "houseId": 104, "roomId": 1041, "rentStart": "2026-06-01", "rentEnd": "2027-05-31",
                  "rentType": 1, "paymentCycle": 1, "depositType": 1, "price": 1800, "deposit": 1800, "receType": 2, "advanceType": 1, "advance": 5},
                "flatmate": {"firstName": "李雷", "mobilePhone": "13900000044", "idNumType": 1, "idNum": "330106199204152622", "gender": 1, "certificateCode": 1}}"""))
            data = File.createTempFile("data", ".json").apply { writeText(json.toString()) }
            System.setProperty("brarato.server.data", data.path)
        }

        @AfterClass
        @JvmStatic
        fun unpaid() {
            System.clearProperty("brarato.server.data")
            data.delete()
        }
    }
}
