/*
 * Shows a read-only list of meter readings that arrive as JSON in the intent. onCreate parses the
 * "data" extra into a list of Meter and hands it, with the "time" extra, to createForm. createForm
 * builds the form rows: the handover time first, then room meters under one heading, then
 * common-area meters under another. Tapping a meter row reopens that meter in MeterDetailActivity
 * as JSON, with editing turned off.
 */
package com.brarato.modules.delivery

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.GsonType
import com.brarato.ext.fillArgs
import com.brarato.ext.formatNum
import com.brarato.ext.getString
import com.brarato.ext.push
import com.brarato.ext.setVisible
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.TextElement
import com.brarato.modules.contract_tenant.bean.Meter
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.TextThreeElement
import java.lang.reflect.Type

/**
 * 水电煤读数信息
 */
class MeterInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbar("水电煤读数")

        // Nothing on this screen can be edited, so the layout's save button is hidden.
        findViewById<TextView>(R.id.saveBtn).setVisible(false)

        val time = intent.getString("time")
        val json = intent.getString("data")

        val gson = Gson()
        // Empty JSON gives an empty list, so the form shows only the time row and the dividers.
        val data = if (json.isEmpty())
            ArrayList<Meter>()
        else
            gson.fromJson<ArrayList<Meter>>(json, GsonType(ArrayList::class.java, arrayOf<Type>(Meter::class.java)))

        createForm(data, time)
    }

    private fun createForm(data: List<Meter>, time: String) {
        val form = Form(this, findViewById(R.id.recyclerView))
        val elements = arrayListOf<Element<*>>()

        elements.add(DividerElement.gap())
        elements.add(TextElement.createInstance("")
                .setTitle("交割时间")
                .setValue(time)
                .setDecoration(false))

        // Room meters always come before common meters, whatever their order in data, and filter
        // keeps the original order within each group.
        val rooms = data.filter { !it.isCommon }
        if (rooms.isNotEmpty()) {
            elements.add(titleElement("房间"))

            // Only the last row of a group has decoration turned off, so for three rooms the
            // indices 0 and 1 get true and index 2 gets false.
            rooms.forEachIndexed { idx, it ->
                elements.add(element(it).setDecoration(idx != rooms.size - 1))
            }
        }

        val commons = data.filter { it.isCommon }
        if (commons.isNotEmpty()) {
            elements.add(titleElement("公区"))

            commons.forEachIndexed { idx, it ->
                elements.add(element(it).setDecoration(idx != commons.size - 1))
            }
        }

        elements.add(DividerElement.bottom())
        form.replaceElements(elements)
    }

    private fun element(meter: Meter): Element<*> {
        val icon = if (meter.isSmart) R.drawable.ic_zhi else 0

        // The hint shows the formatted feeMeter reading, or "--" when it is null.
        return ActionElement().drawableStart(icon)
                .setHint(meter.feeMeter?.formatNum() ?: "--")
                .action { toDetail(meter) }
                .setTitle(meter.meterTypeName)
    }

    /**
     * A three-part header row: the group name at the start, an empty middle and the column label
     * 底数 at the end.
     */
    private fun titleElement(title: String): Element<*> =
            TextThreeElement().setText(title, "", "底数")
                    .setGravity(Gravity.START, Gravity.CENTER, Gravity.END)
                    .padding(16, 8, 32, 0)
                    .setBackground(R.color.background)
                    .setTextColor(R.color.fontLight)
                    .setDecoration(false)

    private fun toDetail(meter: Meter) {
        // The whole meter is sent back as JSON, and editable false makes the detail screen
        // read-only too.
        push(Intent(this, MeterDetailActivity::class.java)
                .fillArgs("editable" to false, "data" to Gson().toJson(meter)), null)
    }

    /**
     * The layout must contain recyclerView and saveBtn, because onCreate and createForm look them
     * up by id.
     */
    override fun buildView(): Int {
        return R.layout.activity_simple_form
    }
}
