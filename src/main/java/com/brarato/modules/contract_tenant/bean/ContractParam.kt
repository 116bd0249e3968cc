package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

/**
 * What a contract form hands on to the checks, the bill preview and the submit: the contract,
 * its tenant, the signing way (contractType 1 electronic, 3 paper/binding) and the action
 * (0 new, 1 reset, 2 renew, 3 sign a reservation, 4 modify, 5 YFX).
 */
class ContractParam : Serializable {
    var contract: ContractInfo = ContractInfo()
    var flatmate: FlatMateInfo = FlatMateInfo()
    var contractType: Int = 1
    var action: Int = 0

    val isOnline: Boolean get() = contractType == 1
    val isIdType: Boolean get() = flatmate.idNumType == 1
    val isRenew: Boolean get() = action == 2

    /** An ID card is verified against the name before an electronic contract is signed. */
    fun needCheckAuth(): Boolean =
        isOnline && isIdType && !flatmate.firstName.isNullOrEmpty() && !flatmate.idNum.isNullOrEmpty()
}
