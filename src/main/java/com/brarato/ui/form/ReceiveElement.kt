package com.brarato.ui.form

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.brarato.R
import com.brarato.form.model.Element
import com.brarato.form.rule.Rule
import com.chad.library.adapter.base.BaseViewHolder

/**
 * One fee item of a bill being collected or paid: what is due, and the amount taken now (at most
 * what is due). Its value is the item sent to the server.
 */
class ReceiveElement<T : ReceiveElement.Item>(tag: String) : Element<T>(tag, R.layout.element_receive) {

    /**
     * operType 1: the item is settled; 3: part of it is taken now and the rest stays due, so the
     * next reminder date is asked for.
     */
    data class Item(
        val id: Int,
        val typeId: Int,
        val due: Double,
        var amount: Double = due,
        var operType: Int = operTypeOf(due, due)
    ) {
        fun receive(amount: Double): Item {
            this.amount = amount
            operType = operTypeOf(due, amount)
            return this
        }
    }

    init {
        addRule(object : Rule<T>() {
            override fun isValid(value: T?): String? = when {
                value == null || value.amount <= 0.0 -> "请输入${title ?: ""}金额"
                value.amount > value.due -> "${title ?: ""}金额不能大于未结金额"
                else -> null
            }
        })
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.setText(R.id.elementTitle, title)
        helper.setText(R.id.dueTxt, "未结 ${String.format("%.2f", value?.due ?: 0.0)}")
        val edit = helper.itemView.findViewById<EditText>(R.id.amountEdit)
        (edit.tag as? TextWatcher)?.let { edit.removeTextChangedListener(it) }
        edit.setText(value?.amount?.let { String.format("%.2f", it) } ?: "")
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                value?.receive(s?.toString()?.toDoubleOrNull() ?: 0.0)
            }
        }
        edit.tag = watcher
        edit.addTextChangedListener(watcher)
    }

    companion object {
        fun operTypeOf(due: Double, amount: Double): Int = if (amount < due) 3 else 1
    }
}
