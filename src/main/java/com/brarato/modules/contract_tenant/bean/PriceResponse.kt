package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

/**
 * 房源租金: the rent asked for each payment cycle.
 */
class PriceResponse : Serializable {
    var data: List<RentPrice>? = null

    data class RentPrice(val cycle: Int = 0, val price: Float = 0f) : Serializable
}
