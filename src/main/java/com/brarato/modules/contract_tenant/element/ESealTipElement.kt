package com.brarato.modules.contract_tenant.element

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.model.Element
import com.brarato.service.entity.response.CompanyInfoResponse

/**
 * 电子签章 tip of an electronic contract: the signing company's state and the e-seal signings
 * left. Shown only while the contract is electronic.
 */
class ESealTipElement(
    isOnline: Boolean,
    private val company: CompanyInfoResponse?,
    private val companyAuthed: Boolean
) : Element<String>(KEY, R.layout.element_tip_text) {

    init {
        hidden(!isOnline)
        setDecoration(false)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.tipTxt).text = when {
            !companyAuthed -> "签约主体未认证，无法签约电子合同"
            else -> "电子签章剩余${company?.bestSignSurplusCount ?: 0}份"
        }
    }

    companion object {
        const val KEY = "eSealTip"
    }
}
