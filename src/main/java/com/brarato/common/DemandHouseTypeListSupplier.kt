/*
 * Reads the value under key from source and, when it is a map of strings to strings, returns one
 * DemandHouseTypeData per entry built by transform.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.DemandHouseTypeData

internal class DemandHouseTypeListSupplier(
    private val source: Map<String, Any>,
    private val key: String,
    private val transform: (Map.Entry<*, *>) -> DemandHouseTypeData
) : () -> List<DemandHouseTypeData>? {
    override fun invoke(): List<DemandHouseTypeData>? {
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
        // An empty map passes the check and gives an empty list, not null.
        return map?.map { entry ->
            transform(entry)
        }
    }
}
