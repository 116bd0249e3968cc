/*
 * Yields a HouseStateData list from the string-to-string map held under key in thisSave, applying
 * transform to each entry. It yields null whenever that value is missing or is not made wholly of
 * strings.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.HouseStateData

internal class HouseStateListProvider(
    private val thisSave: Map<String, Any?>,
    private val key: String,
    private val transform: (Map.Entry<String, String>) -> HouseStateData
) : () -> List<HouseStateData>? {
    override fun invoke(): List<HouseStateData>? {
        return when (val value = thisSave[key]) {
            !is Map<*, *> -> null
            else -> when {
                // Only a map whose keys and values are all strings is transformed
                value.keys.all { it is String }
                        && value.values.all { it is String } -> {
                    @Suppress("UNCHECKED_CAST")
                    val mapList = value as Map<String, String>
                    // For example, a map of "1" to "a" and "2" to "b" gives two items in the map's
                    // iteration order.
                    mapList.entries.mapTo(ArrayList(mapList.size), transform)
                }
                else -> null
            }
        }
    }
}
