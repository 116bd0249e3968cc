/*
 * Supplies ready-made form elements for tenant checkout and payment screens: pickers for checkout
 * reason, room state after checkout, handling employee, bank and payment method. Each factory
 * returns a newly configured element tagged with one of the companion constants. Where
 * setValueToServer is used, only an id or key is sent under the tag rather than the whole selected
 * object.
 */
package com.brarato.ui.form.customElement

import com.brarato.common.UserManager
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.service.entity.litepal.BankData
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.Employee

class CustomerPickerElement {
    companion object {
        /**
         * 退租原因
         */
        private const val ELEMENT_RENT_CONTYPE = "rentConType"

        /**
         * 退租后状态
         */
        private const val ELEMENT_DECORATE_FLAG = "decorateFlag"

        /**
         * 经办人
         */
        const val ELEMENT_EMPLOYEE = "applyUserId"

        /**
         * 开户行
         */
        private const val ELEMENT_BANKID = "bankId"

        /**
         * 支付方式
         */
        private const val ELEMENT_RECE_TYPE = "receType"


        /**
         * The codes are sparse rather than sequential, and any value outside the seven listed
         * displays as "未知".
         */
        fun createRentConType(): Element<Int> {
            return PickerElement.createInstance<Int>(ELEMENT_RENT_CONTYPE)
                .setOptions(listOf(1, 5, 10, 15, 17, 20, 25))
                .setOptionToString { i ->
                    when (i) {
                        1 -> "到期"
                        5 -> "违约"
                        10 -> "转租"
                        15 -> "换房清算"
                        17 -> "换房"
                        20 -> "协议退租"
                        25 -> "续租"
                        else -> "未知"
                    }
                }
                .setTitle("退租原因")
        }

        /**
         * The else branch covers 3 and any other value, and all of them display as "转为脏房".
         */
        fun createDecorateFlag(): Element<Int> {
            return PickerElement.createInstance<Int>(ELEMENT_DECORATE_FLAG)
                .setOptions(listOf(1, 2, 3))
                .setOptionToString { i ->
                    when (i) {
                        1 -> "转为锁房"
                        2 -> "转为空房可租"
                        else -> "转为脏房"
                    }
                }
                .setTitle("退租后状态")
        }

        /**
         * Starts with the default employee without firing a value change. The picker is disabled
         * when the matching income or outcome lock preference equals 1; if the preference or its
         * comm part is null, the comparison is false and the picker stays enabled.
         */
        fun createApplyUserId(isIncome: Boolean): Element<Employee> {
            return EmployeeElement(ELEMENT_EMPLOYEE)
                .setValueWithOutValueChange(UserManager.getDefaultEmployee())
                .setNoValueDisplayText("请选择")
                .setValueToServer { element ->
                    hashMapOf(element.tag to element.value?.employeeId)
                }
                .setTitle("经办人")
                .disable(
                    if (isIncome) {
                        UserManager.getPreference()?.comm?.incomePerLock == 1
                    } else {
                        UserManager.getPreference()?.comm?.outcomePerLock == 1
                    }
                )
        }

        /**
         * Options are read from BankData.findAllSort() each time the element is built. It starts
         * with no selection and sends the chosen bank's key, or null when nothing is chosen.
         */
        fun createBankId(): Element<BankData> {
            return PickerElement.createInstance<BankData>(ELEMENT_BANKID)
                .setOptions(BankData.findAllSort())
                .setOptionToString { it.name }
                .setValueWithOutValueChange(null)
                .setValueToServer { element -> hashMapOf(element.tag to element.value?.key) }
                .setNoValueDisplayText("请选择")
                .setTitle("开户行")
        }

        /**
         * receTypeList must not be empty, because its first entry is preselected and
         * receTypeList[0] throws on an empty list; the chosen item's getID() is sent under the
         * tag.
         */
        fun createReceType(receTypeList: List<IdentifiableModel>): Element<IdentifiableModel> {
            return PickerElement.createInstance<IdentifiableModel>(ELEMENT_RECE_TYPE)
                .setOptions(receTypeList)
                .setOptionToString { it.description }
                .setValue(receTypeList[0])
                .setTitle("支付方式")
                .setValueToServer { element -> hashMapOf(element.tag to element.value?.getID()) }
        }
    }
}
