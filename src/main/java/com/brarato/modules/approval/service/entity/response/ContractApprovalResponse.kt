package com.brarato.modules.approval.service.entity.response

/** A contract waiting for approval, one row of the contract approval list. */
class ContractApprovalResponse {
    var photoUrlFull: String = ""
    var firstName: String = ""
    var rentStart: String? = null
    var rentEnd: String? = null
    var addressFull: String? = null
}
