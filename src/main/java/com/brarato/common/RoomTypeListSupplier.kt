/*
 * Maps each entry of the string-to-string map under key in source to a RoomTypeData via transform,
 * returning null when the value is absent or not such a map.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.RoomTypeData

internal class RoomTypeListSupplier(
    private val source: Map<String, Any>,
    private val key: String,
    private val transform: (Map.Entry<*, *>) -> RoomTypeData
) : () -> List<RoomTypeData>? {
    override fun invoke(): List<RoomTypeData>? {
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
        return map?.map { entry ->
            transform(entry)
        }
    }
}
