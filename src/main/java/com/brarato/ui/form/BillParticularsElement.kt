/*
 * A form row showing one bill record: type name, signed amount, duration, unit-fee text and an
 * optional cost text. Every shown value is derived from the constructor's data, not from the
 * element's value.
 */
package com.brarato.ui.form

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.formatAllNum
import com.brarato.ext.formatNum
import com.brarato.form.model.Element
import com.brarato.modules.billcenter.service.entity.response.RecordListBean

/**
 * 账单详情
 */
class BillParticularsElement(val data: RecordListBean) : Element<RecordListBean>("") {
    init {
        setLayoutId(R.layout.item_bill_detail)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        // hasPay == 1 shows the formatted amount as is; any other value prefixes a minus sign.
        val amount = if (data.hasPay == 1) {
            data.amount.formatNum()
        } else {
            "-${data.amount.formatNum()}"
        }

        val duration = data.duration
        // paySource 3 shows the raw float text (5.0 gives "5.0"); every other source goes through
        // formatAllNum.
        val unitFee = if (data.paySource == 3) {
            "${data.unitFee}"
        } else {
            data.unitFee.formatAllNum()
        }

        // A zero fee shows a fixed label; otherwise the text is fee/unit, falling back to 月 when
        // unit is null, e.g. "30" with a null unit gives "30/月".
        val regex = "${if (data.unitFee == 0f) "一次性" else unitFee + "/" + (data.unit
            ?: "月")}"

        // A null costStr is shown as empty text.
        helper.setText(R.id.nameTxt, data.typeName)
            .setText(R.id.amountTxt, amount)
            .setText(R.id.timeTxt, duration)
            .setText(R.id.infoTxt, regex)
            .setText(
                R.id.costTxt, data.costStr ?: "",
            ).setGone(R.id.costTxt, !data.costStr.isNullOrEmpty())
    }
}
