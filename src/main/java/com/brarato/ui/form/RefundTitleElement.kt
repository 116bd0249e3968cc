package com.brarato.ui.form

import android.text.TextWatcher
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
            // A row recycled from a refund drops that refund's amount watcher and tap handlers.
            (tag as? TextWatcher)?.let { removeTextChangedListener(it) }
            text = "金额（元）"
            isEnabled = false
        }
        helper.getView<TextView>(R.id.payTxt).text = "收支"
        helper.getView<TextView>(R.id.typeTxt).setOnClickListener(null)
        helper.getView<TextView>(R.id.payTxt).setOnClickListener(null)
        helper.setGone(R.id.deleteImg, false)
    }
}
