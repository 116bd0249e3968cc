package com.brarato.ui.form

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.model.Element

/**
 * The column heads above the refund rows.
 */
class RefundTitleElement : Element<String>("", R.layout.element_refund) {

    companion object {
        fun newInstance() = RefundTitleElement()
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.getView<TextView>(R.id.typeTxt).text = "费用类型"
        helper.getView<TextView>(R.id.amountTxt).apply {
            text = "金额（元）"
            isEnabled = false
        }
        helper.getView<TextView>(R.id.payTxt).text = "收支"
        helper.setGone(R.id.deleteImg, false)
    }
}
