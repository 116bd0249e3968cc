package com.brarato.modules.contract_tenant.element

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.findColor
import com.brarato.form.model.CommonElement

/**
 * A read-only ID number row; with the alert on, the number shows in the alert colour.
 */
class IdNumElement(tag: String = "idNum") : CommonElement<String>(tag, R.layout.form_text_element) {

    private var alert = false

    fun showAlert(alert: Boolean): IdNumElement {
        this.alert = alert
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.elementValue)
            .setTextColor(findColor(if (alert) R.color.alert else R.color.fontDark))
    }
}
