/*
 * Binds a form row on the select-row layout, writing the element's title and string value into its
 * two text views each time the row is bound.
 */
package com.brarato.ui.form

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.model.Element

/**
 * A row with a title and an arrow, opening something on a tap.
 */
class ItemCheckElement(tag: String) : Element<String>(tag, R.layout.lib_form_item_select) {

    companion object {
        fun createInstance(tag: String = "") = ItemCheckElement(tag)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.titleTxt).text = title
        val valueTxt = helper.itemView.findViewById<TextView>(R.id.valueTxt)
        // The hint is cleared on every bind, so a null or empty value leaves the value view blank
        // instead of showing a hint that the layout or an earlier bind set.
        valueTxt.hint = null
        valueTxt.text = value
    }
}
