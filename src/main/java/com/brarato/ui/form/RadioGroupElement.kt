/*
 * Keeps a list of Radio items and shows them through its own adapter in a horizontal RecyclerView.
 * setData replaces the list's contents. A tap on a label runs check, which leaves only that item
 * checked, redraws every label and passes the item's name to the action. The element's own convert
 * only attaches the layout manager and this adapter to the row's RecyclerView, so the labels are
 * bound by the adapter and not by the form row.
 */
package com.brarato.ui.form

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.ext.findColor
import com.brarato.form.model.Element
import com.brarato.ui.widget.Radio
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A horizontal row of labels; a tap checks the label and hands it to the action with its text.
 */
class RadioGroupElement : Element<String>("") {

    /**
     * The adapter is built on this same list, so the list is changed in place and the adapter is
     * notified after each change.
     */
    private val radios = ArrayList<Radio>()
    private var action: ((RadioGroupElement, String) -> Unit)? = null

    private val adapter = object : BaseQuickAdapter<Radio, BaseViewHolder>(R.layout.item_label_element, radios) {
        override fun convert(helper: BaseViewHolder, item: Radio) {
            val label = helper.getView<TextView>(R.id.labelTxt)
            label.text = item.name
            label.setTextColor(findColor(if (item.checked) R.color.primary else R.color.fontDark))
            // The position is read at tap time. A row no longer in the adapter gives NO_POSITION
            // (-1), which getOrNull in check turns into a no-op.
            helper.itemView.setOnClickListener { check(helper.adapterPosition) }
        }
    }

    init {
        layoutId = R.layout.element_horizontal_recycler
    }

    fun setData(data: List<Radio>): RadioGroupElement {
        radios.clear()
        radios.addAll(data)
        adapter.notifyDataSetChanged()
        return this
    }

    fun action(action: (element: RadioGroupElement, value: String) -> Unit): RadioGroupElement {
        this.action = action
        return this
    }

    /**
     * Unchecks every label.
     */
    fun reset() {
        radios.forEach { it.checked = false }
        adapter.notifyDataSetChanged()
    }

    private fun check(position: Int) {
        val radio = radios.getOrNull(position) ?: return
        // Items are compared by identity, so only the tapped object ends up checked even if
        // another item is equal to it.
        radios.forEach { it.checked = it === radio }
        adapter.notifyDataSetChanged()
        action?.invoke(this, radio.name)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val list = helper.getView<RecyclerView>(R.id.recyclerView)
        // Both are set only when missing or different, so rebinding the same row doesn't replace
        // them.
        if (list.layoutManager == null) list.layoutManager = LinearLayoutManager(list.context, RecyclerView.HORIZONTAL, false)
        if (list.adapter !== adapter) list.adapter = adapter
    }
}
