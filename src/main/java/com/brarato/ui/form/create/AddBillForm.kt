/*
 * Builds the add-bill form in one pass and replaces the form's elements with it. The billing-cycle
 * picker starts on the first cycle, or on an empty cycle when there are none, and sends its three
 * dates as separate fields. Each fee line created by the "prList" add element posts an EventBus
 * event with its position key and amount when its price changes or the line is deleted. That lets
 * the screen keep a running total without reading the form.
 */
package com.brarato.ui.form.create

import androidx.core.os.bundleOf
import com.brarato.common.UserManager
import com.brarato.enumpackage.EventBusEnum
import com.brarato.form.helper.Form
import com.brarato.form.model.AddElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.modules.billcenter.service.entity.response.BillCycleResponse
import com.brarato.service.entity.ActivityEvent
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.FeeItemElement
import com.brarato.ui.form.model.FeeItem
import com.brarato.ui.form.rule.FeeItemRule
import org.greenrobot.eventbus.EventBus

/**
 * Bills added to a contract: the billing period they belong to (sent as rentStart, rentEnd and
 * deadLine), the fee lines ("prList" adds one more, tagged "bill_a<n>", each posting its price to
 * the screen's total) and a remark.
 */
object AddBillForm {

    fun create(form: Form, cycles: List<BillCycleResponse>) {
        val elements = ArrayList<Element<*>>()
        elements.add(DividerElement.gap())
        elements.add(
            PickerElement.createInstance<BillCycleResponse>("cycle")
                .setOptions(cycles)
                .setOptionToString { "${it.rentStart} 至 ${it.rentEnd}" }
                .setValue(cycles.firstOrNull() ?: BillCycleResponse())
                .setValueToServer { e ->
                    mapOf("rentStart" to e.value?.rentStart, "rentEnd" to e.value?.rentEnd, "deadLine" to e.value?.deadLine)
                }
                .setTitle("账单周期")
        )
        elements.add(DividerElement.gap())
        elements.add(AddElement.createElement("prList") { index ->
            val position = "a$index"
            FeeItemElement.createElement("bill_$position")
                .onPriceChange { post(EventBusEnum.EVENTBUS_BILL_ITEM_CHANGED, position, it) }
                .onDelete { post(EventBusEnum.EVENTBUS_BILL_ITEM_DELETE, position, 0f) }
                .setOptions(UserManager.accounts())
                .setHint("必填")
                .setCanDelete(true)
                .setValue(FeeItem(index, UserManager.accounts().firstOrNull(), null))
                .addRule(FeeItemRule(0f, "费用金额需大于0", "请填写费用金额"))
        }.setTitle("+ 添加费用"))
        elements.add(DividerElement.gap())
        elements.add(TextAreaElement.createInstance("remark").setHint("选填").setTitle("备注"))
        form.replaceElements(elements)
    }

    /**
     * The bundle carries "position" as a String and "amount" as a Float.
     */
    private fun post(message: EventBusEnum, position: String, amount: Float) {
        EventBus.getDefault().post(ActivityEvent(message, bundleOf("position" to position, "amount" to amount)))
    }
}
