package com.brarato.ui.form.rule

import com.brarato.form.rule.Rule
import com.brarato.ui.form.model.FeeCon

/**
 * An extra fee needs its type, cycle and amount.
 */
class FeeConRule : Rule<FeeCon>() {
    override fun isValid(value: FeeCon?): String? = if (value?.server() == null) "请完善加收费用" else null
}
