package com.brarato.modules.contract_tenant.form.reserve

/** Puts the gender, birthday and constellation read from an ID card number on the booking's tenant. */
class CertificateCallback(private val reserveForm: ReserveForm) : (Int, String, Int) -> Unit {

    override fun invoke(gender: Int, birth: String, constellation: Int) {
        reserveForm.mate.gender = gender
        reserveForm.mate.birthday = birth
        reserveForm.mate.constellation = constellation
    }
}
