/*
 * Binds one CostItem to an editable row with a name, a cycle label, an amount and a unit. setItem
 * fills the views and attaches the listeners. Each text edit writes the parsed amount into the
 * bound item's price. When the field loses focus, the text is reformatted from price and the value
 * is reported through onValueChange.
 */
package com.brarato.modules.contract_tenant.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brarato.R
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.ext.afterTextChanged
import com.brarato.ext.formatNum
import com.brarato.modules.contract_tenant.bean.CostItem

/**
 * 费用项组件
 */
class CostItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * This is the caller's object. Text edits change its price directly.
     */
    private var item: CostItem? = null
    private val delBtn: ImageView
    private val nameTxt: TextView
    private val cycleTxt: TextView
    private val valueTxt: EditText
    private val unitTxt: TextView
    private val nameBtn: LinearLayout
    private var onValueChange: ((Float) -> Unit)? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_cost_item, this, true)
        delBtn = view.findViewById(R.id.deleteBtn)
        nameTxt = view.findViewById(R.id.nameTxt)
        cycleTxt = view.findViewById(R.id.cycleTxt)
        valueTxt = view.findViewById(R.id.valueTxt)
        unitTxt = view.findViewById(R.id.unitTxt)
        nameBtn = view.findViewById(R.id.nameBtn)
    }

    fun setOnDeleteClickListener(listener: () -> Unit) {
        delBtn.setOnClickListener {
            listener.invoke()
        }
    }

    fun setOnNameClickListener(listener: (CostItem?) -> Unit) {
        nameBtn.setOnClickListener {
            listener.invoke(item)
        }
    }

    fun setName(name: CharSequence) {
        nameTxt.text = name
    }

    fun setValue(value: CharSequence) {
        valueTxt.setText(value)
    }

    fun setUnit(unit: CharSequence) {
        unitTxt.text = unit
    }

    /**
     * This returns null for an empty field, otherwise the raw text, including any commas.
     */
    fun getValue(): String? {
        return if (TextUtils.isEmpty(valueTxt.text)) null else valueTxt.text.toString()
    }

    fun setOnValueChange(onValueChange: (Float) -> Unit) {
        this.onValueChange = onValueChange
    }

    fun setItem(item: CostItem) {
        this.item = item
        nameTxt.text = item.name
        // The cycle label appears only for type 1 with a non-empty cycleName. For example, a
        // cycleName of X is shown as "(X)".
        if (item.type == 1 && !item.cycleName.isNullOrEmpty()) {
            cycleTxt.text = String.format("(%s)", item.cycleName)
        } else {
            cycleTxt.text = ""
        }

        valueTxt.setCursorThemeColor()
        valueTxt.setText(if (item.price == null) null else item.price!!.formatNum())
        // cycleId 14, 99 or null gives the plain unit, and any other id gives the per-month unit.
        // For example, cycleId 3 shows "元/月".
        unitTxt.text = if (item.cycleId == 14 || item.cycleId == 99) "元" else if (item.cycleId == null) "元" else "元/月"

        // This is registered after the setText above, so the initial fill does not rewrite price.
        // Commas are stripped before parsing, so "1,200" becomes 1200f. Empty or unparseable text
        // becomes 0f.
        valueTxt.afterTextChanged {
            if (it.isNullOrEmpty()) {
                this.item?.price = 0.0f
            } else {
                this.item?.price = it.toString().replace(",", "").toFloatOrNull() ?: 0f
            }
        }

        valueTxt.setOnClickListener {  }

        // The setText on blur runs the text watcher again, which parses the formatted text back
        // into price. The callback then receives price, or 0f when item is null.
        valueTxt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                valueTxt.setText(this.item?.price?.formatNum())
                onValueChange?.invoke(this.item?.price ?: 0f)
            }
        }
    }
}
