/*
 * Renders a fee line whose value is a FeeItem holding an index, a type and a price. Each time the
 * row is bound, convert shows the type's description and shows the delete icon only for a
 * deletable, enabled line. It also refills the price box; typing updates the value's price and
 * reports it through onPriceChange. Tapping the type opens a list of the options; a pick replaces
 * the value, keeps its index and price, and reloads the row. The setters return the element so
 * calls can be chained.
 */
package com.brarato.ui.form

import android.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.model.Element
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.ui.form.model.FeeItem

/**
 * A fee line: its type on the left (picked from the options on a tap), its price typed in beside it;
 * a deletable line hides itself on its delete icon.
 */
class FeeItemElement private constructor(tag: String) : Element<FeeItem>(tag, R.layout.element_refund) {

    companion object {
        fun createElement(tag: String) = FeeItemElement(tag)
    }

    private var options: List<IdentifiableModel> = emptyList()
    private var hint: String? = null
    private var canDelete = false
    private var priceChange: ((Float) -> Unit)? = null
    private var delete: (() -> Unit)? = null

    fun setOptions(options: List<IdentifiableModel>): FeeItemElement {
        this.options = options
        return this
    }

    fun setHint(hint: String?): FeeItemElement {
        this.hint = hint
        return this
    }

    fun setCanDelete(canDelete: Boolean): FeeItemElement {
        this.canDelete = canDelete
        return this
    }

    /** action gets the typed price (0 when cleared) on each change. */
    fun onPriceChange(action: (Float) -> Unit): FeeItemElement {
        priceChange = action
        return this
    }

    /** action runs when the line is deleted. */
    fun onDelete(action: () -> Unit): FeeItemElement {
        delete = action
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.setText(R.id.typeTxt, value?.type?.description ?: "")
        helper.setGone(R.id.payTxt, false)
        helper.setGone(R.id.deleteImg, canDelete && !isDisabled)
        helper.setOnClickListener(R.id.deleteImg) {
            hidden(true).evaluateHidden()
            delete?.invoke()
        }
        // Rows are bound again on each redraw, so the watcher from the previous bind, kept in the
        // view's tag, is removed first. Otherwise setText would fire it, and stale watchers would
        // stack up on a reused view.
        val priceTxt = helper.getView<EditText>(R.id.amountTxt)
        (priceTxt.tag as? TextWatcher)?.let { priceTxt.removeTextChangedListener(it) }
        priceTxt.setText(value?.price?.toString() ?: "")
        priceTxt.hint = hint
        priceTxt.isEnabled = !isDisabled
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val price = s?.toString()?.toFloatOrNull()
                // Typing before any value exists creates one with index 0 and the first option
                // (null when there are none), set through setValueWithOutValueChange. For example,
                // typing 12.5 stores price 12.5f, while text that does not parse stores null and
                // reports 0.
                val item = value ?: FeeItem(0, options.firstOrNull(), null).also { setValueWithOutValueChange(it) }
                item.price = price
                priceChange?.invoke(price ?: 0f)
            }
        }
        priceTxt.addTextChangedListener(watcher)
        // Kept in the tag so the next bind can remove this watcher.
        priceTxt.tag = watcher
        helper.setOnClickListener(R.id.typeTxt) {
            if (isDisabled || options.isEmpty()) return@setOnClickListener
            AlertDialog.Builder(context)
                .setItems(options.map { it.description }.toTypedArray()) { _, which ->
                    setValue(FeeItem(value?.index ?: 0, options[which], value?.price))
                    reload()
                }
                .show()
        }
    }
}
