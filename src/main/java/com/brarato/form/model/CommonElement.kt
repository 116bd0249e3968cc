package com.brarato.form.model

import com.chad.library.adapter.base.BaseViewHolder

/**
 * A read-only row: the title and the value's text.
 */
abstract class CommonElement<T>(title: String?, layoutId: Int) : Element<T>(title ?: "", layoutId) {

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.setText(R.id.elementTitle, title)
        helper.setText(R.id.elementValue, value?.toString() ?: "")
    }
}
