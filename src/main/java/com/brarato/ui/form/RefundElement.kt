/*
 * Binds one settlement row from its Refund value, writing the type, the amount and the 收/退 text,
 * and wires taps that change the value unless the row is disabled. Type and 收/退 taps edit the
 * Refund returned by refund() and then call reload to redraw. Amount edits are written straight
 * into that Refund by a text watcher, which is kept in the field's tag so the next bind can remove
 * it.
 */
package com.brarato.ui.form

import android.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.form.model.Element
import com.brarato.service.entity.response.Refund

/**
 * One settlement row: bill type, amount and 收 (hasPay 1) or 退. Editable rows pick the type from the
 * company's bill list and switch 收/退 on a tap.
 */
class RefundElement private constructor(tag: String) : Element<Refund>(tag, R.layout.element_refund) {

    companion object {
        fun newInstance(tag: String) = RefundElement(tag)
    }

    private var canDelete = false
    private var hint: String? = null

    fun setCanDelete(canDelete: Boolean): RefundElement {
        this.canDelete = canDelete
        return this
    }

    fun setHint(hint: String?): RefundElement {
        this.hint = hint
        return this
    }

    /**
     * Returns the current value, or stores a new Refund without firing a value change when there
     * is none, so every later edit mutates that one object.
     */
    private fun refund(): Refund = value ?: Refund().also { setValueWithOutValueChange(it) }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val refund = value
        val typeTxt = helper.getView<TextView>(R.id.typeTxt)
        val amountTxt = helper.getView<EditText>(R.id.amountTxt)
        val payTxt = helper.getView<TextView>(R.id.payTxt)
        typeTxt.text = refund?.type?.description
        (amountTxt.tag as? TextWatcher)?.let { amountTxt.removeTextChangedListener(it) }
        amountTxt.setText(refund?.amount?.toString() ?: "")
        amountTxt.hint = hint
        amountTxt.isEnabled = !isDisabled
        payTxt.text = if (refund?.hasPay == 1) "收" else "退"
        helper.setGone(R.id.deleteImg, canDelete && !isDisabled)
        // Deleting hides the element and re-evaluates hidden state; the element stays in the form.
        helper.setOnClickListener(R.id.deleteImg) { hidden(true).evaluateHidden() }
        if (isDisabled) {
            typeTxt.setOnClickListener(null)
            payTxt.setOnClickListener(null)
            // Disabled rows return before a watcher is added, so their amount field has none.
            return
        }
        typeTxt.setOnClickListener {
            // With no bill list in the preference, the tap does nothing.
            val bills = UserManager.getPreference().billList ?: return@setOnClickListener
            AlertDialog.Builder(context)
                .setItems(bills.map { it.description }.toTypedArray()) { _, which ->
                    refund().apply { type = bills[which]; typeId = bills[which].ID }
                    reload()
                }
                .show()
        }
        payTxt.setOnClickListener {
            // Flips hasPay: 1 becomes 0 and any other value becomes 1.
            refund().apply { hasPay = if (hasPay == 1) 0 else 1 }
            reload()
        }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Text that doesn't parse as a float, such as an empty field or "1.2.3", sets the
                // amount to null instead of keeping the previous amount.
                refund().amount = s?.toString()?.toFloatOrNull()
            }
        }
        amountTxt.addTextChangedListener(watcher)
        amountTxt.tag = watcher
    }
}
