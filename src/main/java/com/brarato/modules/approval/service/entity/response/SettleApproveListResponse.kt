package com.brarato.modules.approval.service.entity.response

/** A move-out (settlement) waiting for approval, one row of the move-out approval list. */
class SettleApproveListResponse {
    var unrentStatus: Int = 0
    var unrentStatusName: String? = null
    var address: String? = null
    var rentCycle: String? = null
    var payment: String? = null
    var unrentEmployee: String? = null
    var approvalRemark: String? = null
}
