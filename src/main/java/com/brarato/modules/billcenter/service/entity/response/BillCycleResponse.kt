package com.brarato.modules.billcenter.service.entity.response

/**
 * One billing period of a contract (GET billing-cycle): its dates and the day its bills fall due.
 */
data class BillCycleResponse(
    val rentStart: String? = null,
    val rentEnd: String? = null,
    val deadLine: String? = null
)
