/*
 * Produces FlatmateTypeData from the saved map under key. The map is fetched at call time, so each
 * invoke reflects the current contents of thisSave. A partly typed map, such as one with a number
 * value, returns null rather than a partial list.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.FlatmateTypeData

internal class FlatmateTypeListProvider(
        private val thisSave: Map<String, Any?>,
        private val key: String,
        private val transform: (Map.Entry<String, String>) -> FlatmateTypeData
) : () -> List<FlatmateTypeData>? {
    override fun invoke(): List<FlatmateTypeData>? {
        return when (val configs = thisSave[key]) {
            !is Map<*, *> -> null
            else -> when {
                // Only a map whose keys and values are all strings is transformed
                configs.keys.all { it is String }
                        && configs.values.all { it is String } -> {
                    @Suppress("UNCHECKED_CAST")
                    val configMap = configs as Map<String, String>
                    // Every entry is transformed, so a transform that throws aborts the whole
                    // call.
                    configMap.entries.mapTo(ArrayList(configMap.size), transform)
                }
                else -> null
            }
        }
    }
}
