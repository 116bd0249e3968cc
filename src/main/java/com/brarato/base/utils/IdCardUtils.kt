package com.brarato.base.utils

/**
 * Identity card numbers: 15 digits (first generation) or 18 characters whose last is the
 * ISO 7064 MOD 11-2 check character of the first 17 digits.
 */
object IdCardUtils {

    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECKS = "10X98765432"

    @JvmStatic
    fun validateCard(card: String): Boolean {
        val id = card.trim().uppercase()
        if (id.length == 15) return id.all { it.isDigit() }
        if (id.length != 18 || !id.substring(0, 17).all { it.isDigit() }) return false
        val sum = (0 until 17).sumOf { (id[it] - '0') * WEIGHTS[it] }
        return CHECKS[sum % 11] == id[17]
    }
}
