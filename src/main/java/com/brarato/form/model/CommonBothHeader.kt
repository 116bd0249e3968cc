package com.brarato.form.model

import androidx.annotation.ColorInt
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A header row with a text at each end: the title on the left, the value on the right.
 */
class CommonBothHeader private constructor(title: String) : CommonElement<String>(null, R.layout.form_both_header) {

    @ColorInt
    private var rightTextColor: Int? = null

    init {
        setTitle(title)
    }

    fun setRightTextColor(@ColorInt color: Int): CommonBothHeader {
        rightTextColor = color
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        rightTextColor?.let { helper.setTextColor(R.id.elementValue, it) }
    }

    companion object {
        fun instance(title: String) = CommonBothHeader(title)
    }
}
