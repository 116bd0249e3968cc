/*
 * A tappable row that inserts a new element, built by the factory, directly above itself in the
 * form.
 */
package com.brarato.form.model

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R

/**
 * An "add" row: a tap puts the factory's next element just above it.
 */
class AddElement private constructor(tag: String, private val factory: (Int) -> Element<*>) :
    Element<Int>(tag, R.layout.element_simple_text) {

    companion object {
        fun createElement(tag: String, factory: (Int) -> Element<*>) = AddElement(tag, factory)
    }

    private var added = 0

    init {
        onClick {
            // The row is found by its tag. added++ passes 0 to the factory for the first insert,
            // then 1, and so on.
            form.insertElement(form.elementPosition(tag), factory(added++))
        }
    }

    override fun format(): Any? = null

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.textView).text = title ?: "+ 添加"
    }
}
