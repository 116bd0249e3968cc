package com.brarato.modules.approval.service.entity.response

/**
 * A reading in the approval list: billStatus 2 means read and waiting for approval.
 */
class ApprovalMeter {
    var id: Int = 0
    var addressFull: String? = null
    var type: Int = 0
    var billStatus: Int = 0
    var inteligentFlag: Int = 0
    var preDate: String? = null
    var preScale: Float = 0f
    var currDate: String? = null
    var currScale: Float = 0f
    var deadLine: String? = null
    var payment: Float = 0f
}
