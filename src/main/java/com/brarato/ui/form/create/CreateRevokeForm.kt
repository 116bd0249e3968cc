/*
 * Builds the settlement form from an optional RefundResponse and replaces the form's whole element
 * list with the result. Existing prList rows are shown as locked refund rows, with their type
 * resolved from the preference bill list. While adding them, a signed total is kept, and that
 * total later decides which lock preference disables the handler picker. A permission-filtered
 * timing picker keeps the payDate element's title in step with its choice by finding that element
 * by tag when the value changes. Rows the user adds through the add element use a different tag
 * prefix from the existing rows.
 */
package com.brarato.ui.form.create

import com.brarato.common.UserManager
import com.brarato.form.helper.Form
import com.brarato.form.model.AddElement
import com.brarato.form.model.DateAndTimePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.modules.contract.service.entity.response.RefundResponse
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.PreferencesResponse
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.RefundElement
import com.brarato.ui.form.RefundTitleElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.form.model.RefundRule
import java.util.Date

class CreateRevokeForm {

    companion object {
        fun create(
            form: Form,
            r: RefundResponse?
        ) {
            val list = mutableListOf<Element<*>>()
            // When the preference has no bill list, every existing row is skipped below, so none
            // are shown and the total stays 0.0.
            val bills = UserManager.preference?.billList

            list.add(TxtElement.lightTitle("结算清单"))
            list.add(RefundTitleElement.newInstance())

            //处理prList
            var sumInFloat: Double = 0.0

            r?.prList?.let { prList ->
                var index = 0
                for (value in prList) {
                    // Skipped rows are neither shown nor summed, and index is not advanced, so
                    // tags stay contiguous: refund_d0, refund_d1, and so on.
                    if (value.typeId == null || bills == null) {
                        continue
                    }
                    value.type = getTypeById(value.typeId!!, bills)
                    list.add(
                        RefundElement.newInstance("refund_d$index")
                            .setCanDelete(false)
                            .setValue(value)
                            .disable(true)
                    )

                    // Paid rows (hasPay == 1) add and all others subtract. For example, 100 paid
                    // plus 30 unpaid gives 70.0, which is positive and so selects the income lock
                    // below.
                    value.amount?.let { v ->
                        if (value.hasPay == null || value.hasPay != 1) {
                            sumInFloat -= v.toDouble()
                        } else {
                            sumInFloat += v.toDouble()
                        }
                    }
                    index++
                }
            }

            // New rows get the tag "refund_" plus the factory argument, which keeps them apart
            // from the "refund_d" tags of existing rows. Each new row carries RefundRule.
            list.add(AddElement.createElement("prList",
                factory = {
                    RefundElement.newInstance("refund_" + it)
                        .setHint("必填")
                        .addRule(
                            RefundRule.rule()
                        )
                }
            ))
            list.add(DividerElement.gap())

            //预约支付
            val options = arrayListOf<Int>()
            // Option 1 means pay now and 2 means scheduled. When both permissions are held, 1
            // comes first and becomes the default through options[0].
            if (UserManager.hasPermission("FMCONINFOY_D")) {
                options.add(1)
            }
            if (UserManager.hasPermission("FMCONINFOY_T")) {
                options.add(2)
            }
            if (options.isNotEmpty()) {
                list.add(
                    PickerElement.createInstance<Int>("ifNowPay")
                        .setOptions(options)
                        .setOptionToString { if (it == 1) "现在支付" else "预约支付" }
                        .valueChange {
                            // The lookup runs at change time, so it needs payDate to be in the
                            // form by then. If the tag is missing or is another element type,
                            // nothing happens.
                            form.getElementByTag("payDate")?.let { element ->
                                if (element is DateAndTimePickerElement) {
                                    val v = it.value
                                    // Only the value 2 selects the scheduled-time title. Null and
                                    // 1 both fall back to the actual-time title.
                                    if (it.value != null && v != null && v == 2) {
                                        element.setTitle("预约支付时间")
                                    } else {
                                        element.setTitle("实际支付时间")
                                    }
                                    element.reload()
                                }
                            }
                        }
                        .setTitle("结算时间")
                        .setValue(options[0])
                )
            }

            // Mirrors the picker's default of options[0] so the first title matches it. With no
            // picker at all, the actual-time title is used.
            val payDateTitle = if (options.isNotEmpty() && options[0] == 2) {
                "预约支付时间"
            } else {
                "实际支付时间"
            }
            list.add(DateAndTimePickerElement.newInstance("payDate")
                .setTitle(payDateTitle)
                .setValue(Date())
            )

            /** payWay
             * 支付方式
             */

            val receTypes = UserManager.receTypeList(false)
            // Only the selected model's ID is sent, under the element's tag.
            list.add(
                PickerElement.createInstance<IdentifiableModel>("receType")
                    .setOptions(receTypes)
                    .setOptionToString { it.description }
                    .setTitle("支付方式")
                    .setValueToServer { HashMap<String, Any?>().apply { put(it.tag, it.value?.ID) } }
                    .setValue(receTypes[0])
                    .setNoValueDisplayText("请选择")
            )

            val funcId = "applyUserId"
            // The handler is locked by incomePerLock when the total is above zero, and by
            // outcomePerLock when it is zero or negative. Either lock applies only when its value
            // equals 1.
            list.add(
                EmployeeElement(funcId)
                    .apply { value = UserManager.getDefaultEmployee() }
                    .setNoValueDisplayText("请选择")
                    .setValueToServer {
                        // Sends the employeeId under the tag, or null when no employee is chosen.
                        HashMap<String, Any?>().apply {
                            put(
                                it.tag,
                                it.value?.employeeId
                            )
                        }
                    }
                    .setTitle("经办人")
                    .disable(
                        if (sumInFloat > 0.0)
                            UserManager.preference?.comm?.incomePerLock == 1
                        else
                            UserManager.preference?.comm?.outcomePerLock == 1
                    )
            )

            list.add(
                ImageSelectorElement("proofImages")
                    .setTitle("凭证")
            )

            list.add(DividerElement.gap())
            list.add(
                TextAreaElement.createInstance("description")
                    .setHint("选填")
                    .setTitle("备注")
            )

            // List order is display order, and everything the form held before is replaced.
            form.replaceElements(list)
        }

        /**
         * Returns the first bill whose ID matches, or null when none does.
         */
        private fun getTypeById(typeId: Int, bills: List<PreferencesResponse.BillListBean>) =
            bills.asSequence().filter { bill -> bill.ID == typeId }.elementAtOrNull(0)
    }
}
