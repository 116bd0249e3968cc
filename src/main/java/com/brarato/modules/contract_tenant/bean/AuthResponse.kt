package com.brarato.modules.contract_tenant.bean

/**
 * 实名认证结果: code 1 means the name and ID number match.
 */
data class AuthResponse(
    val code: Int = 0,
    val msg: String? = null
)
