/*
 * Shows an undecorated form row with a title, a subtitle set through setSubTitle and the element's
 * string value as plain text; a null tag becomes an empty one.
 */
package com.brarato.ui.form

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.model.Element

class CustomTextElement(tag: String?) : Element<String?>(tag ?: "") {
    private var mSubTitle = ""
    /**
     * Returns this for chaining; the text appears on the next convert.
     */
    fun setSubTitle(text: String): CustomTextElement {
        mSubTitle = text
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper
                .setText(com.brarato.yiguanjia.R.id.tv_title, title)
                .setText(R.id.tv_subTitle, mSubTitle)
                .setText(R.id.tv_value, value)
    }

    companion object {
        fun createInstance(tag: String? = null) = CustomTextElement(tag)
    }

    init {
        setLayoutId(R.layout.element_custom_text)
        setDecoration(false)
    }
}
