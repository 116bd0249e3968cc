/*
 * Lets the user pick a birth date from the platform date dialog and stores the result as a string
 * through the format extension.
 */
package com.brarato.modules.contract_tenant.element

import android.app.DatePickerDialog
import com.brarato.R
import com.brarato.ext.format
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.model.BasePickerElement
import java.util.Calendar

/**
 * 出生日期 (yyyy-MM-dd), picked from a calendar.
 */
class BirthdayElement : BasePickerElement<String?>(KEY, R.layout.lib_form_item_select) {

    init {
        setTitle("出生日期")
        onClick {
            if (!isDisabled) {
                val calendar = Calendar.getInstance()
                // The dialog opens on the current value when it parses as a date, and on today
                // otherwise.
                value?.toDate()?.let { calendar.time = it }
                // The picked month is zero-based, which is what Calendar.set expects, so it is
                // passed through unchanged.
                DatePickerDialog(context, { _, year, month, day ->
                    value = Calendar.getInstance().apply { set(year, month, day) }.time.format()
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
            }
        }
    }

    companion object {
        const val KEY = "birthday"

        fun get(form: Form?): BirthdayElement? = form?.getElementByTag(KEY) as? BirthdayElement
    }
}
