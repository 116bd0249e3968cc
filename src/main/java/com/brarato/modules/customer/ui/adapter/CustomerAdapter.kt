/*
 * Shows one CustomerInfo per row of item_customer_layout. It turns the demand state into a status
 * label and color, builds a price and district summary with placeholders for unset fields, and
 * loads the round avatar. The phone icon is registered as a child click so a listener can dial the
 * number.
 */
package com.brarato.modules.customer.ui.adapter

import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.EmptyUtils
import com.brarato.ext.loadRoundImage
import com.brarato.modules.customer.service.bean.CustomerInfo

class CustomerAdapter : BaseQuickAdapter<CustomerInfo, BaseViewHolder>(R.layout.item_customer_layout) {

    override fun convert(helper: BaseViewHolder, item: CustomerInfo) {
        // States 1 to 3 each get their own color. State 4 and any other value share
        // contractMoveOut, but the label below still tells 4 (无效) apart from unknown (未知).
        val nameColor = when (item.demandState) {
            1 -> R.color.labelGreen
            2 -> R.color.alert
            3 -> R.color.contractRent
            else -> R.color.contractMoveOut
        }

        val demandStateStr = when (item.demandState) {
            1 -> "正常"
            2 -> "急求"
            3 -> "暂缓"
            4 -> "无效"
            else -> "未知"
        }

        val startPrice = item.demandStartPrice
        val endPrice = item.demandEndPrice
        val demandDistrict = item.demandDistrict

        // A zero price counts as unset and shows 未填; other prices use Float.toString. For example,
        // start 1500f, end 0f and an empty district give ¥底价1500.0-高价未填 | 商圈未填.
        val startPriceStr = if (startPrice != 0f) startPrice.toString() else "未填"
        val endPriceStr = if (endPrice != 0f) endPrice.toString() else "未填"
        val demandDistrictStr = if (EmptyUtils.isEmpty(demandDistrict)) "商圈未填" else demandDistrict

        val avatar = helper.getView<ImageView>(R.id.avatar)
        avatar.loadRoundImage(item.photoUrlFull)

        helper.setText(R.id.tv_name, if (item.fullName.isEmpty()) "姓名未填" else item.fullName)
                .setText(R.id.tv_phone, item.mobilePhone)
                .setText(R.id.tv_content, "¥底价${startPriceStr}" + "-高价${endPriceStr}" + " | $demandDistrictStr")
                .setText(R.id.tv_other, "${item.lastTrackUserName ?: ""}跟进了租客: ${item.lastTrackComment ?: ""}")
                .addOnClickListener(R.id.img_call_phone)
                .setText(R.id.tv_status, demandStateStr)
                .setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, nameColor))
    }
}
