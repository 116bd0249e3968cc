/*
 * Tests the handover screen DeliveryCreateActivity together with the child screens it opens: item
 * list, item edit, meter edit, meter detail and meter info. The tests chain these screens by hand.
 * Each child is built from the intent its parent started, and once it finishes, its result is
 * handed back with returnResult. The tests check three things: that counts, a brand and meter
 * readings edited in the children reach the ContractInfo the hub returns under "data"; that an
 * empty post-paid reading blocks saving; and that action 2 shows the readings read-only. Rows are
 * found by their visible text or hint after laying the list out at a fixed size.
 */
package com.brarato.modules.delivery

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.brarato.Backend
import com.brarato.R
import com.brarato.consentGiven
import com.brarato.ext.fillArgs
import com.brarato.ext.format
import com.brarato.idleUntil
import com.brarato.modules.contract_tenant.activity.DeliveryCreateActivity
import com.brarato.modules.contract_tenant.bean.ContractInfo
import com.brarato.modules.contract_tenant.bean.Meter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date

/**
 * The contract forms' "物业交割" row opens the handover with the form's ContractInfo; the
 * room items and meter readings edited there come back to the form.
 */
@RunWith(RobolectricTestRunner::class)
class DeliveryTest {

    /**
     * Serves the template, meter and contract data the screens load.
     */
    @get:Rule
    val backend = Backend()

    @Before
    fun signedIn() {
        consentGiven()
        backend.signIn("13800000003", "Ln@123456")
        // Touch mode makes focus requests behave as after a real tap. The type helper relies on
        // focus moving into and out of each field.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
    }

    /** As NewForm.editProperty builds it: the form's action and its ContractInfo. */
    private fun handover(action: Int, info: ContractInfo): DeliveryCreateActivity {
        // The intent carries the form's action (0 in the create tests, 2 for a renewal) and the
        // ContractInfo under "data".
        val intent = Intent(RuntimeEnvironment.getApplication(), DeliveryCreateActivity::class.java)
            .fillArgs("action" to action, "data" to info)
        // setup() runs create, start and resume, so the screen has already asked for its data when
        // this returns.
        return Robolectric.buildActivity(DeliveryCreateActivity::class.java, intent).setup().get()
    }

    /**
     * A fresh contract for room 1001 of house 101 with bizType 2. The template items and meters
     * the tests expect are the ones the backend returns for it.
     */
    private fun newRoom() = ContractInfo().apply { bizType = 2; houseId = 101; roomId = 1001 }

    /** The screen [parent] started (for a result or not), set up. */
    private fun <T : Activity> opened(parent: Activity, cls: Class<T>, forResult: Boolean = true): Pair<T, Intent> {
        // Pops the next intent from the matching Robolectric queue: the for-result queue or the
        // plain one. Each started screen is therefore read once, and its class is checked before
        // it is built.
        val intent = if (forResult) shadowOf(parent).nextStartedActivityForResult.intent else shadowOf(parent).nextStartedActivity
        assertEquals(cls.name, intent.component?.className)
        // The started intent is returned as well, because receiveResult needs it to match the
        // result to its request.
        return Robolectric.buildActivity(cls, intent).setup().get() to intent
    }

    /** The finished [child]'s result handed to [parent], as the system does. */
    private fun returnResult(child: Activity, parent: Activity, started: Intent) {
        // Waits for the child to call finish, then passes its result code and intent to the
        // parent's onActivityResult.
        idleUntil { child.isFinishing }
        shadowOf(parent).receiveResult(started, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /**
     * Fixed 1080x6000 layout so every row of these short lists is created and can be searched.
     */
    private fun Activity.rows(): List<View> = findViewById<RecyclerView>(R.id.recyclerView).run {
        // Rows show their new state at once, without the change animation's old copies.
        itemAnimator = null
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
        (0 until childCount).map { getChildAt(it) }
    }

    /**
     * Collects the text and the hint (empty if none) of every TextView under this view,
     * recursively. Every TextView therefore adds two entries, which lets an empty input be found
     * by its hint. Other leaf views add nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString(), hint?.toString() ?: "")
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * index picks among rows that share a title, e.g. 1 for the second electricity-meter row in
     * the renewal. Fewer matches than index+1 throws.
     */
    private fun Activity.row(title: String, index: Int = 0): View = rows().filter { it.texts().contains(title) }[index]

    /**
     * Every screen here has a saveBtn, and clicking it is what finishes the screen with a result.
     */
    private fun Activity.save() = findViewById<TextView>(R.id.saveBtn).performClick()

    /**
     * Focus, text, then loss of focus, so a field that commits its value on focus change sees the
     * new text.
     */
    private fun EditText.type(text: String) {
        requestFocus()
        setText(text)
        clearFocus()
    }

    @Test
    fun roomItemsFromTheTemplateComeBackCounted() {
        // Action 0 opens the handover for editing a new contract.
        val hub = handover(0, newRoom())
        // The meter row appearing means the screen's data has loaded.
        idleUntil { hub.rows().any { it.texts().contains("水电煤读数") } }
        // The template starts with three items.
        assertTrue(hub.row("房间物品").texts().contains("3项"))

        hub.row("房间物品").findViewById<TextView>(R.id.actionTxt).performClick()
        val (list, listIntent) = opened(hub, ItemListActivity::class.java)
        idleUntil { list.rows().any { it.texts().contains("床") } }
        assertEquals("标准配置", list.findViewById<TextView>(R.id.modelTxt).text.toString())
        // Bed goes up to 2 and fridge down to 0, as the saved counts confirm below.
        list.row("床").findViewById<View>(R.id.plusBtn).performClick()
        list.row("冰箱").findViewById<View>(R.id.minusBtn).performClick()
        assertTrue(list.row("床").texts().contains("2"))

        list.row("衣柜").findViewById<View>(R.id.editBtn).performClick()
        // The wardrobe's edit screen is started for a result by the item list, not by the hub.
        val (edit, editIntent) = opened(list, ItemEditActivity::class.java)
        edit.row("品牌").findViewById<EditText>(R.id.valueTxt).type("宜家")
        edit.save()
        returnResult(edit, list, editIntent)

        list.save()
        returnResult(list, hub, listIntent)
        // Three items with the fridge at 0 make "2项", so only items with a nonzero count are
        // counted.
        assertTrue(hub.row("房间物品").texts().contains("2项"))

        hub.save()
        // The hub's save hands the edited ContractInfo back under the same "data" key it was
        // given.
        val info = shadowOf(hub).resultIntent.getSerializableExtra("data") as ContractInfo
        // Keyed by item name, so each assertion checks one item whatever the list order.
        val items = info.roomItems!!.associateBy { it.iname }
        assertEquals(2, items["床"]!!.count)
        assertEquals(0, items["冰箱"]!!.count)
        assertEquals("宜家", items["衣柜"]!!.brand)
        // Model id 1 is the template shown as "标准配置" on the item list.
        assertEquals(1, info.roomItemsModelId)
    }

    @Test
    fun meterReadingsEditedInTheDetailComeBack() {
        val hub = handover(0, newRoom())
        // "3项" on the items row shows the loaded data has been applied.
        idleUntil { hub.rows().any { it.texts().contains("3项") } }

        hub.row("水电煤读数").findViewById<TextView>(R.id.actionTxt).performClick()
        val (meters, metersIntent) = opened(hub, MeterEditActivity::class.java)
        // The room's electricity and water meters, then the common-area electricity meter.
        assertTrue(meters.row("电表").texts().contains("120.50"))
        // Opens the detail screen of the first electricity meter, the room's own.
        meters.row("电表").findViewById<View>(R.id.actionBtn).performClick()
        val (detail, detailIntent) = opened(meters, MeterDetailActivity::class.java)
        // In edit mode the detail screen offers saving.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.saveBtn).visibility)
        detail.row("底数").findViewById<EditText>(R.id.editTxt).type("130")
        detail.save()
        returnResult(detail, meters, detailIntent)
        // The row shows the entered 130 with two decimals.
        assertTrue(meters.row("电表").texts().contains("130.00"))

        // A post-paid meter left without a reading stops the handover from saving.
        meters.row("冷水表").findViewById<EditText>(R.id.editTxt).type("")
        // The meter screen saves even with the cold-water reading empty; the check happens at the
        // hub.
        meters.save()
        returnResult(meters, hub, metersIntent)
        hub.save()
        // The hub refuses with a toast and stays open, so the form gets nothing back.
        assertEquals("请填写水电煤数据", ShadowToast.getTextOfLatestToast())
        assertFalse(hub.isFinishing)

        // A second visit opens a new MeterEditActivity, where the missing reading is filled in.
        hub.row("水电煤读数").findViewById<TextView>(R.id.actionTxt).performClick()
        val (again, againIntent) = opened(hub, MeterEditActivity::class.java)
        again.row("冷水表").findViewById<EditText>(R.id.editTxt).type("31")
        again.save()
        returnResult(again, hub, againIntent)
        hub.save()

        val info = shadowOf(hub).resultIntent.getSerializableExtra("data") as ContractInfo
        // Readings come back in row order: the room's electricity meter, its cold-water meter,
        // then the common-area electricity meter.
        assertEquals(listOf(130f, 31f, 560.5f), info.livingCost!!.map { it.feeMeter })
        // The delivery date returned is today's date, in the format Date.format produces.
        assertEquals(Date().format(), info.deliveryDate)
    }

    @Test
    fun aRenewalShowsTheReadingsReadOnly() {
        // A renewal contract that already has a delivery date and two post-paid meters: the room's
        // electricity meter and a common-area one (commonType 1).
        val info = newRoom().apply {
            deliveryDate = "2026-12-01"
            livingCost = Gson().fromJson<List<Meter>>(
                """[{"meterId":501,"type":2,"feeMeter":120.5,"paymentMode":1},{"meterId":601,"commonType":1,"type":2,"inteligentFlag":1,"feeMeter":560.5,"paymentMode":1}]""",
                object : TypeToken<List<Meter>>() {}.type
            )
        }
        // Action 2 opens the handover for a renewal.
        val hub = handover(2, info)
        hub.row("水电煤读数").findViewById<TextView>(R.id.actionTxt).performClick()
        // This read-only list is started without a result, so its intent is popped from the plain
        // queue.
        val (list, _) = opened(hub, MeterInfoActivity::class.java, forResult = false)
        assertFalse(list.findViewById<View>(R.id.saveBtn).isShown)
        assertTrue(list.row("交割时间").texts().contains("2026-12-01"))
        // Index 1 is the common-area meter, because the room's own electricity meter comes first.
        assertTrue(list.row("电表", 1).texts().contains("560.50"))

        list.row("电表", 1).findViewById<TextView>(R.id.actionTxt).performClick()
        val (detail, _) = opened(list, MeterDetailActivity::class.java, forResult = false)
        // The common-area meter's title is prefixed on the detail screen.
        assertEquals("公区·电表", detail.findViewById<TextView>(R.id.toolbarTxt).text.toString())
        assertFalse(detail.findViewById<View>(R.id.saveBtn).isShown)
        val reading = detail.row("底数").findViewById<EditText>(R.id.editTxt)
        assertEquals("560.50", reading.text.toString())
        // The reading is shown but cannot be edited.
        assertFalse(reading.isEnabled)
    }
}
