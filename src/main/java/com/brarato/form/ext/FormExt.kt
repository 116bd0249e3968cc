package com.brarato.form.ext

import android.app.Activity
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.toast
import com.brarato.form.helper.Form

/**
 * Returns true when the form is invalid. Only the first error is shown, via showError for an
 * Activity context and as a toast otherwise.
 */
fun Form.extIsNotValid(): Boolean {
    val list = isValidForm()
    if (list.isNotEmpty()) {
        if (context is Activity) {
            list[0].showError()
        } else {
            list[0].toast()
        }
        return true
    }
    return false
}

/** extIsNotValid as the building steps call it, with the form as argument. */
@JvmName("extIsNotValidOf")
fun extIsNotValid(form: Form) = form.extIsNotValid()
