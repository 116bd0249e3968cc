/*
 * Fills a contract approval row with a rounded avatar from photoUrlFull, the tenant's first name,
 * the rent period as "start - end" and the full address.
 */
package com.brarato.modules.approval.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.loadRoundImage
import com.brarato.modules.approval.service.entity.response.ContractApprovalResponse

class ContractApprovalAdapter : BaseQuickAdapter<ContractApprovalResponse, BaseViewHolder>(R.layout.item_contact_approval){
    override fun convert(helper: BaseViewHolder, item: ContractApprovalResponse) {

        val img = helper.getView<ImageView>(R.id.img_item_avatar)
        img.loadRoundImage(item.photoUrlFull)
        // An empty first name is shown as a fixed placeholder label instead of a blank field.
        helper.setText(R.id.tv_item_name,if(item.firstName.isEmpty()) "姓名未填" else item.firstName)
                .setText(R.id.tv_item_time,"${item.rentStart} - ${item.rentEnd}")
                .setText(R.id.tv_item_address,item.addressFull)

    }
}
