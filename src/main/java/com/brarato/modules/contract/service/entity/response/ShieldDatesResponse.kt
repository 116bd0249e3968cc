package com.brarato.modules.contract.service.entity.response

/**
 * 屏蔽日期: a period (yyyy-MM-dd) already taken by a contract or booking.
 */
data class ShieldDatesResponse(
    val startDate: String? = null,
    val endDate: String? = null
) : java.io.Serializable
