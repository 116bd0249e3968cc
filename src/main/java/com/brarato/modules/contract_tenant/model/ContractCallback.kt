package com.brarato.modules.contract_tenant.model

/**
 * What a contract form tells its screen: whether a bill step follows, and whether the contract is
 * signed online (electronic) or on paper.
 */
interface ContractCallback {
    fun onNextStepChange(hasNext: Boolean)

    fun onTypeChange(isOnline: Boolean)
}
