package com.brarato.ui.form

import android.app.AlertDialog
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.model.Element
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.ui.form.model.FeeItem

/**
 * A fee line: its type on the left (picked from the options on a tap), its price on the right.
 */
class FeeItemElement private constructor(tag: String) : Element<FeeItem>(tag, R.layout.lib_form_item_select) {

    companion object {
        fun createElement(tag: String) = FeeItemElement(tag)
    }

    private var options: List<IdentifiableModel> = emptyList()
    private var hint: String? = null
    private var canDelete = false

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

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.setText(R.id.titleTxt, value?.type?.description ?: "")
        helper.setText(R.id.valueTxt, value?.price?.let { "$it 元" } ?: "")
        helper.getView<android.widget.TextView>(R.id.valueTxt).hint = hint
        helper.setOnClickListener(R.id.titleTxt) {
            if (isDisabled || options.isEmpty()) return@setOnClickListener
            AlertDialog.Builder(context)
                .setItems(options.map { it.description }.toTypedArray()) { _, which ->
                    setValue(FeeItem(value?.index ?: 0, options[which], value?.price))
                }
                .show()
        }
    }
}
