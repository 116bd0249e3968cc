package com.brarato.modules.contract_tenant.bean

/**
 * 闲鱼授权状态: status 1 means the signing company is authorised.
 */
data class CompanyAuthResponse(
    val status: Int = 0
)
