package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

/**
 * 费用: an extra deposit (type 0) or an added fee (type 1) with its amount and, for a fee, the
 * payment cycle.
 */
class CostItem : Serializable {
    var type: Int = 0
    var id: Int = 0
    var name: String? = null
    var price: Float? = null
    var cycleId: Int? = null
    var cycleName: String? = null
}
