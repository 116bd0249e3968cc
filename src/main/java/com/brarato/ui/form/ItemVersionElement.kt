/*
 * Binds a string-valued row on the simple text layout. Each bind centres its single text view and
 * shows the element's value in it.
 */
package com.brarato.ui.form

import android.view.Gravity
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.model.Element

/**
 * The version line at the top of the About page.
 */
class ItemVersionElement(tag: String) : Element<String>(tag, R.layout.element_simple_text) {

    companion object {
        /**
         * The tag defaults to "version", so callers can create the row without passing one.
         */
        fun createInstance(tag: String = "version") = ItemVersionElement(tag)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val tv = helper.itemView.findViewById<TextView>(R.id.textView)
        tv.gravity = Gravity.CENTER
        tv.text = value
    }
}
