/*
 * Reads one value from a saved settings map and turns it into a list of BankData. This happens
 * only when the value is a map of strings to strings: each entry goes through the supplied
 * transform. Any other shape yields null.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.BankData

internal class BankListProvider(
    private val thisSave: Map<String, Any?>,
    private val key: String,
    private val transform: (Map.Entry<String, String>) -> BankData
) : () -> List<BankData>? {
    override fun invoke(): List<BankData>? {
        return when (val value = thisSave[key]) {
            !is Map<*, *> -> null
            else -> when {
                // Only a map whose keys and values are all strings is transformed
                value.keys.all { it is String }
                        && value.values.all { it is String } -> {
                    @Suppress("UNCHECKED_CAST")
                    val mapList = value as Map<String, String>
                    // The list is presized to the entry count, and an empty map gives an empty
                    // list rather than null.
                    mapList.entries.mapTo(ArrayList(mapList.size), transform)
                }
                else -> null
            }
        }
    }
}
