package com.brarato.service.entity.response

/**
 * A deposit amount of one fee type taken into a move-out settlement.
 */
data class DefPayment(
    val amount: Double,
    val typeId: Int
)
