/*
 * Renders a boolean form value as a checkbox whose ticks write back into the value.
 */
package com.brarato.modules.contract_tenant.element

import android.widget.CheckBox
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.model.Element

/**
 * A ticked or unticked option with its text.
 */
class CheckElement(tag: String) : Element<Boolean>(tag, R.layout.element_check) {

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.titleTxt).text = title
        val checkBox = helper.itemView.findViewById<CheckBox>(R.id.checkBox)
        // The listener is cleared first because a recycled view keeps the previous row's listener,
        // and setting isChecked would otherwise write into that row's value.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = value == true
        checkBox.isEnabled = !isDisabled
        checkBox.setOnCheckedChangeListener { _, checked -> if (checked != value) value = checked }
    }
}
