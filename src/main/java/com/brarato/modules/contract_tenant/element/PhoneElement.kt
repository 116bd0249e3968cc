/*
 * Edits the tenant's phone number and, once it has 11 characters, asks the server for the tenant
 * behind it, running in the host activity's network scope. A reply counts only if the number is
 * unchanged; it then records authBinding and goes to onAuth. Typing over a bound tenant's number
 * resets authBinding to 0 and calls onReactivate before the new lookup. setValueAndCheckBinding
 * defers its lookup to the next convert.
 */
package com.brarato.modules.contract_tenant.element

import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.afterTextChanged
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.FlatmateResponse
import com.brarato.net.Net
import com.brarato.net.network
import com.brarato.ui.widget.XEditText

/**
 * 承租人手机号. A full number is looked up (flatmate-detail-info): a tenant who has bound the
 * tenant app brings his verified details (onAuth); changing the number of such a tenant frees the
 * tenant fields again (onReactivate).
 */
class PhoneElement : Element<String?>(KEY, R.layout.element_input) {

    private var onValueChange: ((String?) -> Unit)? = null
    private var onAuth: ((FlatmateResponse) -> Unit)? = null
    private var onReactivate: (() -> Unit)? = null

    /** authBinding of the last looked-up tenant, null before any lookup. */
    var authBinding: Int? = null
        private set

    init {
        setTitle("手机号码")
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.titleTxt).text = title
        val valueTxt: XEditText = helper.itemView.findViewById(R.id.valueTxt)
        (valueTxt.getTag(R.id.valueTxt) as? TextWatcher)?.let { valueTxt.removeTextChangedListener(it) }
        valueTxt.setText(value)
        valueTxt.hint = "请输入"
        valueTxt.inputType = InputType.TYPE_CLASS_PHONE
        valueTxt.isEnabled = !isDisabled
        valueTxt.setTag(R.id.valueTxt, valueTxt.afterTextChanged {
            val phone = it?.toString()
            // Text equal to the current value, as after setText, is not treated as an edit.
            if (phone != value) onPhone(phone)
        })
        helper.itemView.findViewById<View>(R.id.tipIcon).visibility = View.GONE
        // This flag makes a number set in code be looked up exactly once, when the row next binds.
        if (lookupPending) {
            lookupPending = false
            checkBinding(value)
        }
    }

    fun onValueChange(onValueChange: (String?) -> Unit) = apply { this.onValueChange = onValueChange }

    fun onAuth(onAuth: (FlatmateResponse) -> Unit) = apply { this.onAuth = onAuth }

    fun onReactivate(onReactivate: () -> Unit) = apply { this.onReactivate = onReactivate }

    private var lookupPending = false

    /** Sets the number; its tenant is looked up once the row is shown. */
    fun setValueAndCheckBinding(phone: String?) {
        value = phone
        lookupPending = true
    }

    private fun onPhone(phone: String?) {
        value = phone
        onValueChange?.invoke(phone)
        if (authBinding == 1) {
            authBinding = 0
            onReactivate?.invoke()
        }
        checkBinding(phone)
    }

    private fun checkBinding(phone: String?) {
        // Null, or any length other than 11, skips the lookup; the characters themselves are not
        // checked.
        if (phone == null || phone.length != 11) return
        val activity = form.context as? FragmentActivity ?: return
        activity.network {
            val auth = Net.jsonRetrofit.create(ContractApi::class.java).flatmateInfo(phone)
            // A reply for a number the user has since changed is dropped, so a slow answer cannot
            // overwrite a newer tenant.
            if (phone != value) return@network
            authBinding = auth.authBinding
            onAuth?.invoke(auth)
        }
    }

    companion object {
        const val KEY = "mobilePhone"

        fun get(form: Form?): PhoneElement? = form?.getElementByTag(KEY) as? PhoneElement
    }
}
