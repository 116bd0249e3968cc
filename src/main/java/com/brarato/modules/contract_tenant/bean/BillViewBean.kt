package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

/**
 * One period of the bill preview with its payments.
 */
class BillViewBean : Serializable {
    var typeName: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var amount: Float = 0f
    var payments: List<Payment>? = null
    var payment: Payment? = null

    class Payment : Serializable {
        var amount: Float = 0f
    }
}
