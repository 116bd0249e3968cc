/*
 * Builds a list of DemandPointData from the map stored under key in source, calling transform once
 * per entry in the map's iteration order.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.DemandPointData

internal class DemandPointListSupplier(
    private val source: Map<String, Any>,
    private val key: String,
    private val transform: (Map.Entry<*, *>) -> DemandPointData
) : () -> List<DemandPointData>? {
    override fun invoke(): List<DemandPointData>? {
        val candidate = source[key]
        // A missing key, a non-map value or any non-string key or value gives null.
        val map = if (
            candidate is Map<*, *> &&
            candidate.keys.all { it is String } &&
            candidate.values.all { it is String }
        ) {
            candidate
        } else {
            null
        }
        return map?.map { entry ->
            transform(entry)
        }
    }
}
