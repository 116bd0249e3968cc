package com.brarato.modules.contract_tenant.form.reserve

/** The name of a rent type: 1 long-term, otherwise short-term. */
object RentTypeToString : (Int) -> String {
    override fun invoke(rentType: Int): String = if (rentType == 1) "长租" else "短租"
}
