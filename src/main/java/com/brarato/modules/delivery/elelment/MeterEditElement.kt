/*
 * A form element that shows one meter reading and stores it in its Float value. Each convert call
 * rebinds the views, and the editable flag sets the text colour and the hint. For smart meters
 * that can be edited, the refresh button loads today's reading through MeterApi and writes it to
 * both value and the field.
 */
package com.brarato.modules.delivery.elelment

import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.formatNum
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.bean.Meter
import com.brarato.modules.delivery.api.MeterApi
import com.brarato.net.Net
import com.brarato.net.NetErrorHandler
import com.brarato.utils.DecimalFilter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 水电煤表读数输入控件
 */
class MeterEditElement(val data: Meter, val editable: Boolean, tag: String = "") : Element<Float?>(tag) {

    /**
     * Uses the meter edit layout, turns decoration off and marks the title as required.
     */
    init {
        layoutId = R.layout.element_meter_edit
        isDecoration = false
        requiredTitle = true
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)

        val textView = helper.itemView.findViewById<TextView>(R.id.nameTxt)
        val editText = helper.itemView.findViewById<EditText>(R.id.editTxt)
        val refreshBtn = helper.itemView.findViewById<ImageView>(R.id.refreshBtn)

        textView.text = title
        editText.isEnabled = editable

        editText.filters = arrayOf(DecimalFilter(6, 2))

        refreshBtn.setVisible(editable && data.isSmart)
        //不可编辑时只显示读数
        if (editable) {
            editText.setTxtColor(R.color.fontDark)
            // A null value gives empty text, so the hint shows instead.
            editText.setText(value?.formatNum())
            editText.hint = if (data.isSmart) "请输入/点击拉取当前读数" else "请输入"
        } else {
            editText.setTxtColor(R.color.fontLight)
            editText.setText(value?.formatNum())
            editText.hint = "--"
        }

        // This button is only visible when the element is editable and the meter is smart.
        refreshBtn.setOnClickListener {
            readMeter {
                // The fetched reading fills the text and is stored in value straight away.
                value = it
                // toString is used here, not formatNum, so a reading of 12 shows as "12.0".
                editText.setText(it.toString())
            }
        }

        // value changes only when focus leaves the field, so text typed while the field still has
        // focus is not yet in value.
        editText.setOnFocusChangeListener { _, b ->
            if (b) return@setOnFocusChangeListener
            // Typed text is written to value on focus loss. Empty text stores 0, and commas are stripped so
            // "1,234.5" parses as 1234.5.
            value = if (TextUtils.isEmpty(editText.text)) 0f else editText.text.toString().replace(",", "").toFloat()
        }
    }

    /**
     * Each call creates a new MainScope, so the callback runs on the main thread. If the request
     * throws, NetErrorHandler handles the error and the callback never runs.
     */
    private fun readMeter(callback: (Float) -> Unit) {
        val scope = MainScope()
        scope.launch(NetErrorHandler) {
            val meterApi = Net.jsonRetrofit.create(MeterApi::class.java)

            // Only the meter type and id are passed, so the API's defaults apply: one record from
            // today.
            val response = meterApi.readLogs(data.typeId, data.meterId)
            // If there is no record, or data is null, 0 is used, and that 0 is then written into
            // value and into the field.
            val value = response.data?.firstOrNull()?.readScale ?: 0f
            callback(value)
        }
    }
}
