/*
 * Renders move-out approval rows: address, status name, rent cycle, amount, applicant and approval
 * remark, with the status text colored by unrentStatus.
 */
package com.brarato.modules.approval.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.findColor
import com.brarato.ext.nullOrEmpty
import com.brarato.modules.approval.service.entity.response.SettleApproveListResponse

/**
 * 离租审批列表
 */
class SettleApproveListAdapter : BaseQuickAdapter<SettleApproveListResponse, BaseViewHolder>(R.layout.item_unrent_approve){
    override fun convert(helper: BaseViewHolder, item: SettleApproveListResponse) {
        // Status 2 uses the light font color, status 4 uses the theme primary color, and every
        // other status uses green.
        val color = when(item.unrentStatus){
            2 -> findColor(R.color.fontLight)
            4 -> ThemeCache.primary
            else -> findColor(R.color.labelGreen)
        }
        // With setGone, the applicant line shows only for status 1. The remark shows only for
        // status 4 and only when approvalRemark is not nullOrEmpty.
        helper.setText(R.id.tx_address,item.address)
                .setText(R.id.tx_status,item.unrentStatusName)
                .setText(R.id.tx_rent_range,"租期：${item.rentCycle}")
                .setText(R.id.tx_price,"金额：${item.payment}")
                .setTextColor(R.id.tx_status,color)
                .setText(R.id.tx_apply_person,"申请人：${item.unrentEmployee}")
                .setText(R.id.txt_remark,"备注：${item.approvalRemark}")
                .setGone(R.id.tx_apply_person,item.unrentStatus == 1)
                .setGone(R.id.txt_remark,item.unrentStatus == 4 && !item.approvalRemark.nullOrEmpty())
    }
}
