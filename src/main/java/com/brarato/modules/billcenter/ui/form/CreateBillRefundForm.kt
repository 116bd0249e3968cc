package com.brarato.modules.billcenter.ui.form

import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.TextElement
import com.brarato.modules.billcenter.service.entity.response.PaymentRefundResponse

/**
 * A contract's refund: one row per refund item, tagged "<item id>_dispose" with the item as value.
 * Payable items show only when showPayableItems; onDelete takes the ids of items left out.
 */
class CreateBillRefundForm {

    fun create(form: Form, response: PaymentRefundResponse, showPayableItems: Boolean, onDelete: (Long) -> Unit) {
        val elements = ArrayList<Element<*>>()
        response.prList?.forEach { item ->
            if (!showPayableItems && item.localTypeId == 2) {
                onDelete(item.id)
            } else {
                elements.add(object : Element<PaymentRefundResponse.PrListBean>("${item.id}_dispose", TextElement(null).layoutId) {
                    override fun convert(helper: com.chad.library.adapter.base.BaseViewHolder) {
                        super.convert(helper)
                        helper.setText(com.brarato.R.id.elementTitle, item.typeName)
                        helper.setText(com.brarato.R.id.elementValue, BillDetailForm.money(item.amount))
                    }
                }.setValue(item))
            }
        }
        form.replaceElements(elements)
    }
}
