package com.brarato.ui.form.model

import com.brarato.form.rule.Rule

/**
 * A room style needs its name and space.
 */
class BuildIngStyleRule : Rule<BuildingStyle>() {

    override fun isValid(value: BuildingStyle?): String? = when {
        value?.name.isNullOrBlank() -> "请填写房型名称"
        value?.space == null -> "请填写房型面积"
        else -> null
    }

    companion object {
        fun rule() = BuildIngStyleRule()
    }
}
