package com.brarato.modules.contract.service.entity.response

import java.io.Serializable

/**
 * A contract's terms as the renewal reads them (ContractService.contractInfo). billType 5 is an
 * owner (业主) contract; contractId is the contract the renewal continues.
 */
class ContractInfoResponse : Serializable {
    var id: Int = 0
    var contractId: Int = 0
    var billType: Int = 1
    var bizType: Int = 0
    var houseId: Int = 0
    var roomId: Int = 0
    var flId: Int = 0
    var flatmateId: Int = 0
    var address: String = ""
    var rentStart: String? = null
    var rentEnd: String? = null
    var actSginTime: String? = null
    var price: Float = 0f
}
