/*
 * Converts the string-to-string map under key into a list of JobData, one transform call per
 * entry, or returns null when the value has any other shape.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.JobData

internal class JobListSupplier(
    private val source: Map<String, Any>,
    private val key: String,
    private val transform: (Map.Entry<*, *>) -> JobData
) : () -> List<JobData>? {
    override fun invoke(): List<JobData>? {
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
