package com.brarato.modules.contract_tenant.bean

/**
 * Reply of a contract submit: the id of the contract created or changed.
 */
data class ContractResponse(
    val id: Int = 0
)
