package com.brarato.modules.contract_tenant.element

import com.brarato.R
import com.brarato.form.helper.Form
import com.brarato.form.model.BasePickerElement
import com.brarato.base.widget.dialog.SinglePicker

/**
 * 证件类型 (1 身份证 ...). A contract signed through a channel is locked to the ID card.
 */
class IdTypeElement(idNumType: Int? = 1) : BasePickerElement<Int>(KEY, R.layout.lib_form_item_select) {

    init {
        setTitle("证件类型")
        setDisplayValue { id -> TYPES.firstOrNull { it.first == id }?.second ?: "" }
        setValue(idNumType ?: 1)
        onClick {
            if (!isDisabled) {
                SinglePicker(context, TYPES.map { it.second })
                    .setSelection(TYPES.indexOfFirst { it.first == value })
                    .show { position: Int, _: String -> value = TYPES[position].first }
            }
        }
    }

    /** Locks the type to the ID card, or frees it again. */
    fun lock(lock: Boolean) {
        if (lock) value = 1
        disable(lock)
        reload()
    }

    companion object {
        const val KEY = "idNumType"

        private val TYPES = listOf(1 to "身份证", 2 to "护照", 3 to "港澳通行证", 4 to "台胞证", 5 to "其他")

        fun get(form: Form?): IdTypeElement? = form?.getElementByTag(KEY) as? IdTypeElement
    }
}
