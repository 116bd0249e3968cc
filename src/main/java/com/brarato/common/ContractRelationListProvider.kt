/*
 * Builds a ContractRelationData list from the string map kept under key in the saved settings,
 * calling transform once per entry. It returns null when that value is absent, is not a map, or
 * holds keys or values that are not strings.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.ContractRelationData

internal class ContractRelationListProvider(
    private val thisSave: Map<String, Any?>,
    private val key: String,
    private val transform: (Map.Entry<String, String>) -> ContractRelationData
) : () -> List<ContractRelationData>? {
    override fun invoke(): List<ContractRelationData>? {
        return when (val value = thisSave[key]) {
            !is Map<*, *> -> null
            else -> when {
                // Only a map whose keys and values are all strings is transformed
                value.keys.all { it is String }
                        && value.values.all { it is String } -> {
                    @Suppress("UNCHECKED_CAST")
                    val mapList = value as Map<String, String>
                    // Entries are transformed in the map's own iteration order, so the list keeps
                    // that order.
                    mapList.entries.mapTo(ArrayList(mapList.size), transform)
                }
                else -> null
            }
        }
    }
}
