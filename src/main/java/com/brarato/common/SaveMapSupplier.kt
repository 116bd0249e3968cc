/*
 * Turns the string-to-string map under key in source into a List<Any> holding one transform result
 * per entry, or null when the value has another shape.
 */
package com.brarato.common

internal class SaveMapSupplier(
    private val source: Map<String, Any>,
    private val key: String,
    private val transform: (Map.Entry<*, *>) -> Any
) : () -> List<Any>? {
    override fun invoke(): List<Any>? {
        val candidate = source[key]
        // Only a map whose keys and values are all strings is accepted
        val map = if (
            candidate is Map<*, *> &&
            candidate.keys.all { it is String } &&
            candidate.values.all { it is String }
        ) {
            candidate
        } else {
            null
        }
        // For example, a map of two entries yields a two-element list in the map's iteration
        // order.
        return map?.map { entry ->
            transform(entry)
        }
    }
}
