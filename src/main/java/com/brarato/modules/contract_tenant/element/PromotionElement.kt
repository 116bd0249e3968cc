/*
 * Shows the address as the title with a discount line for the chosen channel, and hides the row's
 * edit, refresh and action views.
 */
package com.brarato.modules.contract_tenant.element

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.service.entity.response.ChannelResponse

/**
 * The address over a contract form, with the rent discount a signing channel offers under it.
 */
class PromotionElement(tag: String) : Element<String>(tag, R.layout.element_property) {

    private var channel: ChannelResponse? = null

    fun setDesc(channel: ChannelResponse?) = apply { this.channel = channel }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.nameTxt).text = title
        val desc = helper.itemView.findViewById<TextView>(R.id.descTxt)
        // A missing channel or a null discount counts as 0, and 0 hides the line; a channel with
        // discount 5 shows its name followed by 租金优惠5%.
        val discount = channel?.discount ?: 0
        desc.setVisible(discount != 0)
        desc.text = "${channel?.channelName ?: ""}租金优惠${discount}%"
        helper.itemView.findViewById<TextView>(R.id.editTxt).setVisible(false)
        helper.itemView.findViewById<android.view.View>(R.id.refreshBtn).setVisible(false)
        helper.itemView.findViewById<android.view.View>(R.id.actionBtn).setVisible(false)
    }
}
