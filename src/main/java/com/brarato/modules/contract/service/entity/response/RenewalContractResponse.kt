package com.brarato.modules.contract.service.entity.response

/**
 * The renewed contract's id; fmCheck 1 when it waits for the landlord's review, otherwise the
 * tenant is sent to sign.
 */
class RenewalContractResponse {
    var id: Int = 0
    var fmCheck: Int = 0
}
