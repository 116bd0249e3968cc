package com.brarato.modules.contract.ui.fragment.model

import com.brarato.form.rule.Rule
import com.brarato.ui.form.model.FeeItem

/**
 * A deposit line needs its type and amount.
 */
class ConventDepositRule : Rule<FeeItem>() {
    override fun isValid(value: FeeItem?): String? = when {
        value?.type == null -> "请选择押金类型"
        value.price == null -> "请填写押金金额"
        else -> null
    }
}
