/*
 * A form row that shows a title and an integer count with minus, plus and edit buttons. Minus and
 * plus change the value through setValue, and edit hands this element to the callback given to
 * onEdit.
 */
package com.brarato.modules.delivery.elelment

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.model.Element

/**
 * 物品数量：减、加，编辑打开物品详情
 */
class CountElement(tag: String = "") : Element<Int>(tag) {

    private var onEdit: ((CountElement) -> Unit)? = null

    init {
        layoutId = R.layout.element_count
    }

    fun onEdit(onEdit: (CountElement) -> Unit): CountElement {
        this.onEdit = onEdit
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        // A null value is shown and counted as 0, so the first plus sets 1.
        val count = value ?: 0
        helper.itemView.findViewById<TextView>(R.id.nameTxt).text = title
        helper.itemView.findViewById<TextView>(R.id.countTxt).text = count.toString()
        // The count does not go below 0.
        helper.itemView.findViewById<TextView>(R.id.minusBtn).setOnClickListener { if (count > 0) setValue(count - 1) }
        // The listeners use the count captured at this bind, so each tap starts from the value
        // shown when the row was last bound.
        helper.itemView.findViewById<TextView>(R.id.plusBtn).setOnClickListener { setValue(count + 1) }
        // Until onEdit is called, the edit button does nothing.
        helper.itemView.findViewById<TextView>(R.id.editBtn).setOnClickListener { onEdit?.invoke(this) }
    }
}
