package com.brarato.modules.contract_tenant.model

/**
 * What the purchase page (purchase_home_route) is opened for.
 */
enum class TopUpType(val id: Int) {
    /** 电子签章份数 */
    SEAL(2)
}
