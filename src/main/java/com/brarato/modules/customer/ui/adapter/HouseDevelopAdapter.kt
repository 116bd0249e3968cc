/*
 * Fills the same item_customer_layout row as the customer list, but from a HouseDevelopInfo. It
 * shows the status color and text, a model, state and address summary, the last track comment, and
 * a fixed default house image where the avatar would be. The phone icon is registered as a child
 * click.
 */
package com.brarato.modules.customer.ui.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.modules.customer.service.bean.HouseDevelopInfo

class HouseDevelopAdapter : BaseQuickAdapter<HouseDevelopInfo, BaseViewHolder>(R.layout.item_customer_layout) {

    override fun convert(helper: BaseViewHolder, item: HouseDevelopInfo) {
        // Only the color is chosen from status: 1 to 3 each get their own color and any other
        // value gets contractMoveOut. The label text comes ready-made from statusStr.
        val nameColor = when (item.status) {
            1 -> R.color.labelGreen
            2 -> R.color.fontLight
            3 -> R.color.contractRent
            else -> R.color.contractMoveOut
        }

        helper.setText(R.id.tv_name, if (item.name.isEmpty()) "姓名未填" else item.name)
                .setText(R.id.tv_phone, item.phone)
                .setText(R.id.tv_content, item.houseModelStr + " | " + item.houseStateStr + " | " + (item.address ?: "地址未填"))
                .setText(R.id.tv_other, "跟进了租客: ${item.lastTrackComment
                        ?: ""}")
                .addOnClickListener(R.id.img_call_phone)
                .setText(R.id.tv_status, item.statusStr)
                .setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, nameColor))
                .setImageDrawable(R.id.avatar, ContextCompat.getDrawable(mContext, R.drawable.default_house))
    }
}
