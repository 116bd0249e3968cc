package com.brarato.modules.contract.service.entity.response

import java.io.Serializable

/**
 * The tenant (or owner) of a contract (ContractService.contractPerson).
 */
class ContractPersonResponse : Serializable {
    var firstName: String = ""
    var mobilePhone: String = ""
}
