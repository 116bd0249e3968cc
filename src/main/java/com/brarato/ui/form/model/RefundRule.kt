package com.brarato.ui.form.model

import com.brarato.form.rule.Rule
import com.brarato.service.entity.response.Refund

/**
 * A settlement row needs a bill type and an amount.
 */
class RefundRule : Rule<Refund>() {

    companion object {
        fun rule() = RefundRule()
    }

    override fun isValid(value: Refund?): String? = when {
        value?.type == null -> "请选择费用类型"
        value.amount == null -> "请输入金额"
        else -> null
    }
}
