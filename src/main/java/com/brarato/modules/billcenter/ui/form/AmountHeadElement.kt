/*
 * Form element that shows a header with an amount, status, title, address and contract button,
 * using the element_amount_head layout with decoration turned off. Callers set it up with chained
 * setters that each return the element. convert reads those fields on every bind, so a setter
 * called after a bind takes effect on the next bind.
 */
package com.brarato.modules.billcenter.ui.form

import android.widget.TextView
import androidx.annotation.ColorRes
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.onClick
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element

class AmountHeadElement(tag: String = "") : Element<String>(tag) {

    init {
        setLayoutId(R.layout.element_amount_head)
        setDecoration(false)
    }

    private var status: String? = null

    /**
     * A color resource id, not a resolved color, passed to setTxtColor when bound.
     */
    private var statusColor: Int = R.color.fontLight

    /**
     * Status and color are set together, so leaving out the color resets it to fontLight instead
     * of keeping an earlier one.
     */
    fun setStatus(status: String, @ColorRes statusColor: Int = R.color.fontLight): AmountHeadElement {
        this.status = status
        this.statusColor = statusColor
        return this
    }

    private var address: String? = null

    fun setAddress(address: String?): AmountHeadElement {
        this.address = address
        return this
    }

    /**
     * Defaults to true, so the contract button shows unless setContractVisible(false) is called.
     */
    private var visible: Boolean = true

    fun setContractVisible(visible: Boolean): AmountHeadElement {
        this.visible = visible
        return this
    }

    private var onDetailClick: (() -> Unit)? = null

    fun onContractDetail(onDetailClick: () -> Unit): AmountHeadElement {
        this.onDetailClick = onDetailClick
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)

        val amountText = helper.itemView.findViewById<TextView>(R.id.amountTxt)
        val statusText = helper.itemView.findViewById<TextView>(R.id.statusTxt)
        val titleText = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        val addressText = helper.itemView.findViewById<TextView>(R.id.addressTxt)
        val contractBtn = helper.itemView.findViewById<TextView>(R.id.contractBtn)

        // value is the element's String value and title comes from Element; a null status or
        // address leaves its TextView empty.
        amountText.text = value
        statusText.text = status
        titleText.text = title
        addressText.text = address

        statusText.setTxtColor(statusColor)
        contractBtn.setVisible(visible)

        // The listener is attached again on each bind, and a tap does nothing until
        // onContractDetail has registered a callback.
        contractBtn.onClick {
            onDetailClick?.invoke()
        }
    }

}
