package com.brarato.ui.form.rule

import com.brarato.form.rule.Rule
import com.brarato.ui.form.model.FeeItem

/**
 * A fee line needs a price above min: emptyMsg when none is typed, lowMsg when it is min or less.
 */
class FeeItemRule(private val min: Float, private val lowMsg: String, private val emptyMsg: String) : Rule<FeeItem>() {
    override fun isValid(value: FeeItem?): String? {
        val price = value?.price ?: return emptyMsg
        return if (price <= min) lowMsg else null
    }
}
