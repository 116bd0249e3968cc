package com.brarato.modules.contract_tenant.bean

/**
 * Reply of the YFX booking sign: the contract created for it.
 */
data class BookingSingResponse(
    val id: Int = 0,
    val contractId: Int = 0
)
