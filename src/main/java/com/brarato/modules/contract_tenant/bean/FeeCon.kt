/*
 * Immutable fee entry stored in ContractInfo.feeCon, serializable with it.
 */
package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

data class FeeCon(
        val fee: Float,
        val feeCycle: Int,
        val feeType: Int,
        val typeName: String
) : Serializable
