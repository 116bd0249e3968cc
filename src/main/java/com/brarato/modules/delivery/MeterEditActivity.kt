/*
 * Lets the user choose whether meter readings are taken now, pick a handover time and edit each
 * meter, then returns all three to the caller. The meters arrive as a JSON list in "data" and are
 * kept in the meters field. Each meter row opens the detail screen, and its result is written into
 * that row's data. onSave serializes the meters list as it stands, and it returns the list
 * whatever the switch says.
 */
package com.brarato.modules.delivery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.GsonType
import com.brarato.ext.fillArgs
import com.brarato.ext.format
import com.brarato.ext.getString
import com.brarato.ext.push
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.bean.Meter
import com.brarato.modules.delivery.elelment.MeterElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.SwitcherElement
import com.brarato.ui.form.TxtElement
import java.lang.reflect.Type
import java.util.Date

/**
 * 水电煤读数填写：是否现在交割读数、交割时间和各表读数，保存后返回给交割界面
 */
class MeterEditActivity : BaseActivity() {

    /**
     * Filled once in onCreate, and serialized unchanged by onSave, so edits must land on these
     * same Meter objects to be returned.
     */
    private lateinit var meters: ArrayList<Meter>
    private lateinit var form: Form

    override fun buildView(): Int = R.layout.activity_simple_form

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("水电煤读数")

        val json = intent.getString("data")
        // An empty string gives an empty list, and then only the switch, the time and the closing
        // divider are shown. GsonType builds the ArrayList<Meter> type so that Gson creates Meter
        // objects rather than maps.
        meters = if (json.isEmpty()) ArrayList()
        else Gson().fromJson(json, GsonType(ArrayList::class.java, arrayOf<Type>(Meter::class.java)))

        // The switch starts on "现在填写" when the caller passes no "deliverNow".
        createForm(intent.getBooleanExtra("deliverNow", true))
        findViewById<TextView>(R.id.saveBtn).setOnClickListener { onSave() }
    }

    private fun createForm(deliverNow: Boolean) {
        form = Form(this, findViewById<RecyclerView>(R.id.recyclerView))
        // True only when the switch value is exactly false, so a null value keeps the rows shown;
        // the time row and every title and meter row share this test.
        val hidden = { f: Form -> f.getElementByTag("deliverNow")?.value == false }
        val elements = arrayListOf<Element<*>>(
            DividerElement.gap(),
            SwitcherElement<Boolean>("deliverNow")
                .setOptions(true, false)
                .setOptionToString { if (it) "现在填写" else "暂不填写" }
                .setValue(deliverNow)
                .setTitle("交割读数"),
            DatePickerElement.createInstance("time")
                .setValue(Date())
                .setTitle("交割时间")
                .hidden(hidden, "deliverNow")
        )

        // Room meters first, then the common-area ones, as the read-only screen shows them.
        listOf("房间" to meters.filter { !it.isCommon }, "公区" to meters.filter { it.isCommon })
            .filter { it.second.isNotEmpty() }
            .forEach { (title, group) ->
                elements.add(TxtElement.lightTitle(title).hidden(hidden, "deliverNow"))
                // Example: two room meters and one common meter give a "房间" title, two rows, a
                // "公区" title and one row; a group with no meters gets no title.
                group.forEach { meter ->
                    elements.add(MeterElement(meter).onItemClick { toDetail(it) }.hidden(hidden, "deliverNow"))
                }
            }

        elements.add(DividerElement.bottom())
        form.replaceElements(elements)
    }

    /**
     * The detail screen edits one meter's reading, photos and remark, and gives it back as JSON.
     */
    private fun toDetail(element: MeterElement) {
        // The detail screen is opened editable with the row's meter as JSON, and the callback gets
        // the result code and the returned intent.
        push(
            Intent(this, MeterDetailActivity::class.java)
                .fillArgs("editable" to true, "data" to Gson().toJson(element.data))
        ) { code, data ->
            val json = data?.getStringExtra("data")
            // Backing out, or a result without "data", leaves the row unchanged.
            if (code == Activity.RESULT_OK && json != null) {
                val meter = Gson().fromJson(json, Meter::class.java)
                // Only the reading, remark and images are copied; every other field of the
                // returned meter is ignored, so the row keeps its own identity.
                element.data.feeMeter = meter.feeMeter
                element.data.remark = meter.remark
                element.data.images = meter.images
                element.reload()
            }
        }
    }

    private fun onSave() {
        // The reading being typed is written when its field loses focus.
        findViewById<RecyclerView>(R.id.recyclerView).clearFocus()
        // "!= false" counts a missing switch or a null value as true, the same default as
        // onCreate.
        val deliverNow = form.getElementByTag("deliverNow")?.value != false
        // The time is null when the date field has no Date value.
        val time = (form.getElementByTag("time")?.value as? Date)?.format()
        // The caller gets the same "data" key it sent, now holding the edited list, plus the
        // switch state and the formatted time.
        setResult(Activity.RESULT_OK, Intent().fillArgs(
            "deliverNow" to deliverNow,
            "time" to time,
            "data" to Gson().toJson(meters)
        ))
        finish()
    }
}
