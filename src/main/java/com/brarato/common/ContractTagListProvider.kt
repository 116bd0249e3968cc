/*
 * Provides ContractTagData lists on demand. Each invoke rereads thisSave[key], checks that it is a
 * map of strings, and maps every entry through transform into a new ArrayList.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.ContractTagData

internal class ContractTagListProvider(
    private val thisSave: Map<String, Any?>,
    private val key: String,
    private val transform: (Map.Entry<String, String>) -> ContractTagData
) : () -> List<ContractTagData>? {
    override fun invoke(): List<ContractTagData>? {
        return when (val value = thisSave[key]) {
            !is Map<*, *> -> null
            else -> when {
                // Only a map whose keys and values are all strings is transformed
                value.keys.all { it is String }
                        && value.values.all { it is String } -> {
                    // The cast is unchecked, but the all-String checks above make it hold for
                    // every key and value.
                    @Suppress("UNCHECKED_CAST")
                    val mapList = value as Map<String, String>
                    mapList.entries.mapTo(ArrayList(mapList.size), transform)
                }
                else -> null
            }
        }
    }
}
