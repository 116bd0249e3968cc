/*
 * Binds each follow-up to an item_follow_up row, writing its author, time and comment into three
 * text views.
 */
package com.brarato.modules.customer.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.modules.customer.service.bean.FollowUpInfoResponse

/**
 * The follow-ups of a lead: who, when and what was noted.
 */
class FollowUpListAdapter(data: List<FollowUpInfoResponse>) : BaseQuickAdapter<FollowUpInfoResponse, BaseViewHolder>(R.layout.item_follow_up, data) {

    /**
     * Values are shown exactly as the server sends them, createTime included.
     */
    override fun convert(helper: BaseViewHolder, item: FollowUpInfoResponse) {
        helper.setText(R.id.tv_name, item.userName)
                .setText(R.id.tv_time, item.createTime)
                .setText(R.id.tv_content, item.comment)
    }
}
