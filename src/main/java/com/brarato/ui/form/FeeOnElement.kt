/*
 * Shows an extra fee as a form row, with its value held in a FeeCon: the title shows the fee
 * type's description, and the value field shows the amount with its cycle. The chained setters
 * store the left and right option lists, the hint and the delete flag, each returning the element.
 * A null tag becomes an empty string, and isOwner is kept as given.
 */
package com.brarato.ui.form

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.model.Element
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.ui.form.model.FeeCon

/**
 * An extra fee line: its type on the left, amount and cycle on the right.
 */
class FeeOnElement private constructor(tag: String, val isOwner: Boolean) :
    Element<FeeCon>(tag, R.layout.lib_form_item_select) {

    companion object {
        fun createElement(tag: String?, isOwner: Boolean) = FeeOnElement(tag ?: "", isOwner)
    }

    private var leftOptions: List<IdentifiableModel> = emptyList()
    private var rightOptions: List<IdentifiableModel> = emptyList()
    private var hint: String? = null
    private var canDelete = false

    fun setLeftOption(options: List<IdentifiableModel>): FeeOnElement {
        leftOptions = options
        return this
    }

    fun setRightOption(options: List<IdentifiableModel>): FeeOnElement {
        rightOptions = options
        return this
    }

    fun setHint(hint: String?): FeeOnElement {
        this.hint = hint
        return this
    }

    fun setCanDelete(canDelete: Boolean): FeeOnElement {
        this.canDelete = canDelete
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val fee = value
        helper.setText(R.id.titleTxt, fee?.feeType?.description ?: "")
        // Shows the fee's string form, then 元/ and the cycle's description, with a missing cycle
        // leaving the text ending in 元/. With no fee the text is empty, so the hint set below
        // shows instead.
        helper.setText(R.id.valueTxt, if (fee?.fee != null) "${fee.fee} 元/${fee.feeCycle?.description ?: ""}" else "")
        helper.getView<android.widget.TextView>(R.id.valueTxt).hint = hint
    }
}
