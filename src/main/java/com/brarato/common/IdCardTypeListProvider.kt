/*
 * Supplies an IdCardTypeData list with the shape saveIdCardTypes takes as its task. It reads
 * thisSave[key], accepts only a map whose keys and values are all strings, and maps each entry
 * through transform. On a null result, saveIdCardTypes deletes the old rows and saves nothing.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.IdCardTypeData

internal class IdCardTypeListProvider(
    private val thisSave: Map<String, Any?>,
    private val key: String,
    private val transform: (Map.Entry<String, String>) -> IdCardTypeData
) : () -> List<IdCardTypeData>? {
    override fun invoke(): List<IdCardTypeData>? {
        return when (val value = thisSave[key]) {
            // A null, missing or non-map value stops here with null.
            !is Map<*, *> -> null
            else -> when {
                // Only a map whose keys and values are all strings is transformed
                value.keys.all { it is String }
                        && value.values.all { it is String } -> {
                    @Suppress("UNCHECKED_CAST")
                    val mapList = value as Map<String, String>
                    mapList.entries.mapTo(ArrayList(mapList.size), transform)
                }
                else -> null
            }
        }
    }
}
