/*
 * Offers the house's online signing channels in a single-choice picker and shows the chosen
 * channel's name, blank when none is chosen.
 */
package com.brarato.modules.contract_tenant.element

import com.brarato.R
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.form.model.BasePickerElement
import com.brarato.service.entity.response.ChannelResponse

/**
 * 签约渠道: one of the house's online signing channels.
 */
class ChannelElement(tag: String, private val channels: List<ChannelResponse>) :
    BasePickerElement<ChannelResponse?>(tag, R.layout.lib_form_item_select) {

    init {
        setTitle("签约渠道")
        setDisplayValue { it?.channelName ?: "" }
        onClick {
            // A disabled row or an empty list opens nothing; a value that is not in the list gives
            // indexOf -1 as the selection.
            if (!isDisabled && channels.isNotEmpty()) {
                SinglePicker(context, channels.map { it.channelName ?: "" })
                    .setSelection(channels.indexOf(value))
                    .show { position: Int, _: String -> value = channels[position] }
            }
        }
    }
}
