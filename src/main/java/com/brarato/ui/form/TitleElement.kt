/*
 * A heading row with decoration turned off. On every bind it styles the simple-text layout's text
 * view and shows the text passed to the constructor.
 */
package com.brarato.ui.form

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.findColor
import com.brarato.form.model.Element

/**
 * A section heading in bold.
 */
class TitleElement(val text: String) : Element<String>("", R.layout.element_simple_text) {

    init {
        isDecoration = false
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.getView<TextView>(R.id.textView).apply {
            text = this@TitleElement.text
            setTextColor(findColor(R.color.fontDark))
            textSize = 15F
            // Fake bold thickens the strokes through the paint, so the layout's typeface is kept.
            paint.isFakeBoldText = true
        }
    }
}
