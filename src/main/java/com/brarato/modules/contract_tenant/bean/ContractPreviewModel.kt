package com.brarato.modules.contract_tenant.bean

/**
 * 合同模板 in use, as listed for the preview.
 */
data class ContractPreviewModel(
    val id: Int = 0,
    val name: String? = null
)
