/*
 * Builds the lock-authorization form and replaces the form's elements with it, prefilled from data
 * when data is given. The type picker preselects the type whose id matches data's authType and is
 * disabled when editing. The start date defaults to now. The end date stays empty unless data
 * holds a positive end time, and it is set without a value-change event.
 */
package com.brarato.ui.form.create

import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.Convert
import com.brarato.form.rule.Rule
import com.brarato.modules.meter.service.entity.DeviceLockAuthResponse
import com.brarato.service.entity.response.LockAuthTypeResponse.LockAuthType
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement
import java.util.Date

/**
 * The lock authorization form: type, the person authorized (name, phone) and the period. Editing
 * fills it from the authorization and keeps the type fixed.
 */
class CreateAuthorizeForm {

    companion object {
        fun create(form: Form, types: List<LockAuthType>, isEdit: Boolean, data: DeviceLockAuthResponse?) {
            val list = mutableListOf<Element<*>>()
            list.add(DividerElement.gap().setDecoration(false))
            list.add(PickerElement.createInstance<LockAuthType?>("authType")
                .setOptions(types)
                .setOptionToString { it?.name ?: "" }
                .setValueToServer(Convert { it.value?.id })
                .setTitle("授权类型")
                .setRequiredTitle(true)
                .addRule(Rule.required("请选择授权类型"))
                .setValue(types.firstOrNull { it.id == data?.authType } ?: types.firstOrNull())
                .disable(isEdit))
            list.add(InputElement.text("autherName")
                .setTitle("姓名")
                .setRequiredTitle(true)
                .addRule(Rule.required("请填写姓名"))
                .setValue(data?.autherName))
            list.add(InputElement.phone("phone")
                .setTitle("手机号")
                .setRequiredTitle(true)
                .addRule(Rule.required("请填写手机号"))
                .setValue(data?.phone))
            list.add(DatePickerElement.createInstance("start")
                .setTitle("生效日期")
                .setValue(data?.takeIf { it.start > 0 }?.let { Date(it.start) } ?: Date()))
            list.add(DatePickerElement.createInstance("end")
                .setTitle("失效日期")
                .setRequiredTitle(true)
                .addRule(Rule.required("请选择失效日期"))
                .setValueWithOutValueChange(data?.takeIf { it.end > 0 }?.let { Date(it.end) })
                .setDecoration(false))
            form.replaceElements(list)
        }
    }
}
