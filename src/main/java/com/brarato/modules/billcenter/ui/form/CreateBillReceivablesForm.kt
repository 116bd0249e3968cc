package com.brarato.modules.billcenter.ui.form

import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.ui.form.ReceiveElement

/**
 * Collecting or paying a bill: the amount due on top, then one row per fee item still due, each
 * taking the whole due amount until changed. Rows are tagged "<item id>_dispose".
 */
class CreateBillReceivablesForm {

    fun create(form: Form, response: PaymentInfoResponse) {
        val elements = ArrayList<Element<*>>()
        elements.add(
            AmountHeadElement()
                .setAddress(response.address)
                .setContractVisible(false)
                .setTitle(if (response.hasPay == 1) "待收金额" else "待付金额")
                .setValue(BillDetailForm.money(response.unpaid))
        )
        response.prList?.filter { it.unpaid > 0 }?.forEach {
            elements.add(
                ReceiveElement<ReceiveElement.Item>("${it.id}_dispose")
                    .setTitle(it.typeName)
                    .setValue(ReceiveElement.Item(it.id, it.typeId, it.unpaid))
            )
        }
        form.replaceElements(elements)
    }
}
