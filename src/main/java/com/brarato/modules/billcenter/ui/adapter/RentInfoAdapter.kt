/*
 * Renders rent fee items as list rows and forwards taps on a row's remove button or content area
 * to callbacks the caller registers through onRemove and onClick. Each callback receives the row
 * position and the bean.
 */
package com.brarato.modules.billcenter.ui.adapter

import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.formatNum
import com.brarato.ext.onClick
import com.brarato.service.entity.response.RentResponse.PrListBean

class RentInfoAdapter(data: MutableList<PrListBean>) :
    BaseQuickAdapter<PrListBean, BaseViewHolder>(R.layout.item_rent_info, data) {

    /**
     * Null until onRemove is called, so taps on the remove button do nothing until then.
     */
    private var onRemove: ((Int, PrListBean) -> Unit)? = null
    private var onClick: ((Int, PrListBean) -> Unit)? = null

    fun onRemove(onRemove: (Int, PrListBean) -> Unit) {
        this.onRemove = onRemove
    }

    fun onClick(onClick: (Int, PrListBean) -> Unit) {
        this.onClick = onClick
    }

    override fun convert(helper: BaseViewHolder, item: PrListBean) {
        // The remove button shows only when payType is 3. The time text hides only when payType is
        // 3 and subTypeId is 1. An item with hasPay 1 and amount 50 shows "+" before the formatted
        // 50, and any other hasPay shows "-".
        helper.setGone(com.brarato.yiguanjia.R.id.right_menu, item.payType != 3)
            .setVisible(R.id.tv_item_time, item.payType != 3 || item.subTypeId != 1)
            .setText(R.id.tv_item_title, item.typeName)
            .setText(R.id.tv_item_time, item.getDuration())
            .setText(R.id.tv_item_content, item.remark ?: "新增费用项")
            .setText(
                R.id.tv_item_amount,
                "${if (item.hasPay == 1) "+" else "-"}${item.amount.formatNum()}"
            )

        // Read once per bind, and both click handlers pass this captured value rather than reading
        // the position at tap time.
        val position = helper.bindingAdapterPosition

        helper.itemView.findViewById<TextView>(R.id.right_menu).onClick {
            onRemove?.invoke(position, item)
        }
        helper.itemView.findViewById<LinearLayout>(R.id.content).onClick {
            onClick?.invoke(position, item)
        }
    }
}
