/*
 * Produces a list of OrientationData from the string-to-string map found under key in source, one
 * transform call per entry; a missing or differently shaped value gives null.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.OrientationData

internal class OrientationListSupplier(
    private val source: Map<String, Any>,
    private val key: String,
    private val transform: (Map.Entry<*, *>) -> OrientationData
) : () -> List<OrientationData>? {
    override fun invoke(): List<OrientationData>? {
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
