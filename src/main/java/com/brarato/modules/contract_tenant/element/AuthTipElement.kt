package com.brarato.modules.contract_tenant.element

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.service.entity.response.CompanyInfoResponse

/**
 * 实名认证 tip under the tenant: an electronic contract signed with an ID card is checked against
 * the name; an unverified company account can not sign electronically.
 */
class AuthTipElement(
    private val company: CompanyInfoResponse?,
    private var isOnline: Boolean,
    private var isIdType: Boolean
) : Element<String>(KEY, R.layout.element_tip_text) {

    init {
        setDecoration(false)
        update(isOnline, isIdType)
    }

    /** Follows a change of the signing way or the ID type. */
    fun update(isOnline: Boolean, isIdType: Boolean) {
        this.isOnline = isOnline
        this.isIdType = isIdType
        hidden(!isOnline)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.tipTxt).text = when {
            company != null && company.authStatus != 2 -> "账号未认证，无法签约电子合同"
            isIdType -> "电子合同将校验承租人姓名与身份证号是否一致"
            else -> "非身份证签约不做实名认证"
        }
    }

    companion object {
        const val KEY = "authTip"

        fun get(form: Form?): AuthTipElement? = form?.getElementByTag(KEY) as? AuthTipElement
    }
}
