package com.brarato.enumpackage

/**
 * A contract with a tenant (租客) or with a house owner (业主); type is the server's contractType.
 */
enum class ContractBizTypeEnum(val type: Int) {
    RENTER(1),
    OWNER(2)
}
