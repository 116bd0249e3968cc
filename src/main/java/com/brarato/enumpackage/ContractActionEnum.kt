package com.brarato.enumpackage

/**
 * What a contract form is for: a new contract, one from a booking, or a renewal.
 */
enum class ContractActionEnum {
    ACTION_CREATE,
    ACTION_BOOK_TO_CREATE,
    ACTION_RENEW
}
