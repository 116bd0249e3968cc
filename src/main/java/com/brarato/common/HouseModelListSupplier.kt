/*
 * Looks up key in source and maps each entry of the found string-to-string map through transform
 * into HouseModelData; the whole check runs before any transform call.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.HouseModelData

internal class HouseModelListSupplier(
    private val source: Map<String, Any>,
    private val key: String,
    private val transform: (Map.Entry<*, *>) -> HouseModelData
) : () -> List<HouseModelData>? {
    override fun invoke(): List<HouseModelData>? {
        val candidate = source[key]
        val map = if (
            candidate is Map<*, *> &&
            candidate.keys.all { it is String } &&
            candidate.values.all { it is String }
        ) {
            candidate
        } else {
            null
        }
        // Null here means the value was absent or was not a map of strings.
        return map?.map { entry ->
            transform(entry)
        }
    }
}
