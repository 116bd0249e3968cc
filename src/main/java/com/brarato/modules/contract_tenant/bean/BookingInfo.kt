package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

/**
 * 预定详情 (ada-service booking).
 */
data class BookingInfo(
    val id: Int = 0,
    val houseId: Int = 0,
    val roomId: Int = 0,
    val fullName: String? = null,
    val mobilePhone: String? = null,
    val rentStart: String? = null,
    val rentEnd: String? = null
) : Serializable
