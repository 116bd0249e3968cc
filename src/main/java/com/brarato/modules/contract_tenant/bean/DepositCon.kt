package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

/**
 * 押金条款: a deposit of the given type and amount.
 */
class DepositCon(
    val depositType: Int,
    val amount: Float?
) : Serializable
