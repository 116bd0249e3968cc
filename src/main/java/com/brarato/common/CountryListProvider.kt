/*
 * Converts the string map saved under key into a list of CountryData, one item per entry built by
 * transform. It gives null when the value is missing, is not a map, or mixes in keys or values
 * that are not strings.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.CountryData

internal class CountryListProvider(
    private val thisSave: Map<String, Any?>,
    private val key: String,
    private val transform: (Map.Entry<String, String>) -> CountryData
) : () -> List<CountryData>? {
    override fun invoke(): List<CountryData>? {
        return when (val value = thisSave[key]) {
            !is Map<*, *> -> null
            else -> when {
                // Only a map whose keys and values are all strings is transformed
                value.keys.all { it is String }
                        && value.values.all { it is String } -> {
                    @Suppress("UNCHECKED_CAST")
                    val mapList = value as Map<String, String>
                    // For example, a map holding two string pairs yields a two-element list.
                    mapList.entries.mapTo(ArrayList(mapList.size), transform)
                }
                else -> null
            }
        }
    }
}
