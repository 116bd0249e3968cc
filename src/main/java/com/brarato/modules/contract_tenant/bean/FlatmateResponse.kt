package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

/**
 * 预定租客详情, read by phone number. authBinding 1 means the tenant has bound and verified an
 * account, and the other fields come from it.
 */
data class FlatmateResponse(
    val authBinding: Int? = null,
    val truth: Int? = null,
    val realNameFlag: Int? = null,
    val firstName: String? = null,
    val birthday: String? = null,
    val gender: Int? = null,
    val idNum: String? = null,
    val idNumType: Int? = null,
    val country: Int? = null,
    val constellation: Int? = null,
    val occupation: Int? = null,
    val company: String? = null,
    val hobby: String? = null,
    val email: String? = null,
    val idNumAddress: String? = null
) : Serializable
