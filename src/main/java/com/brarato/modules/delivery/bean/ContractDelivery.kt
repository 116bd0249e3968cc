package com.brarato.modules.delivery.bean

import com.brarato.modules.contract_tenant.bean.ContractInfo
import java.io.Serializable

/**
 * 合同交割信息: the contract with its room and history.
 */
class ContractDelivery : Serializable {
    var contract: ContractInfo? = null
}
