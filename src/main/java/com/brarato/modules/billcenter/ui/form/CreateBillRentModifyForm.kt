/*
 * Builds the form for one settlement item and replaces the form's contents with it: a fee-type
 * picker over UserManager.billList(), a float amount, start and end date pickers and an optional
 * remark. A non-null bean pre-fills each field. A null bean, as for a new item, leaves every field
 * empty except the end date. Two separate locks apply: fixed covers the type and both dates, while
 * the amount follows canAmountModify() alone.
 */
package com.brarato.modules.billcenter.ui.form

import com.brarato.common.UserManager
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.rule.RequiredRule
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.RentResponse
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement

/**
 * One item of a move-out settlement: its fee type, amount, period (the move-out date as the default
 * end) and remark. An item with a linked record keeps its type and period; a deposit keeps its amount.
 */
class CreateBillRentModifyForm {

    fun create(form: Form, bean: RentResponse.PrListBean?, isAdd: Boolean, rentEnd: String) {
        val types = UserManager.billList()
        // True only when editing an existing item whose canModify() is false. A null bean gives
        // null == false, which is false, so nothing is locked.
        val fixed = !isAdd && bean?.canModify() == false
        val elements = ArrayList<Element<*>>()
        elements.add(DividerElement.gap())
        // Preselects the type whose id equals bean.typeId. With no match or no bean, the picker
        // stays empty and the required rule asks for a choice.
        elements.add(
            PickerElement.createInstance<IdentifiableModel>("elementTagType")
                .setOptions(types)
                .setOptionToString { it.description }
                .apply { types.firstOrNull { it.id == bean?.typeId }?.let { setValue(it) } }
                .addRule(RequiredRule.rule("请选择费用类型"))
                .disable(fixed)
                .setTitle("费用类型")
        )
        elements.add(
            InputElement.float("moneyElement")
                .apply { bean?.let { setValue(it.amount.toFloat()) } }
                .addRule(RequiredRule.rule("请输入金额"))
                .disable(bean?.canAmountModify() == false)
                .setTitle("金额")
        )
        elements.add(
            DatePickerElement.createInstance("startTimeElement")
                .apply { bean?.rentStart?.takeIf { it.isNotEmpty() }?.toDate("yyyy-MM-dd")?.let { setValue(it) } }
                .disable(fixed)
                .setTitle("开始时间")
        )
        // An empty or null bean.rentEnd falls back to the rentEnd argument, so a new item ends on
        // that date by default.
        elements.add(
            DatePickerElement.createInstance("endTimeElement")
                .apply { (bean?.rentEnd?.takeIf { it.isNotEmpty() } ?: rentEnd).toDate("yyyy-MM-dd")?.let { setValue(it) } }
                .disable(fixed)
                .setTitle("结束时间")
        )
        elements.add(DividerElement.gap())
        elements.add(
            TextAreaElement.createInstance("docElement").setHint("选填")
                .apply { setValue(bean?.remark) }
                .setTitle("备注")
        )
        form.replaceElements(elements)
    }
}
