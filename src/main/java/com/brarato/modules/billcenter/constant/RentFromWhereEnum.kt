package com.brarato.modules.billcenter.constant

/**
 * Where a move-out settlement comes from: RENT_CHECK moves the tenant out (退租), CHECK settles a
 * contract already moved out (结账).
 */
enum class RentFromWhereEnum {
    RENT_CHECK,
    CHECK
}
