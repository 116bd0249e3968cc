/*
 * Turns the value stored under key in a saved map into a list of ConfigData, with one item per
 * entry built by the injected transform. It implements the no-argument function type, so it can be
 * passed wherever a () -> List<ConfigData>? is expected.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.ConfigData

internal class ConfigListProvider(
        private val thisSave: Map<String, Any?>,
        private val key: String,
        private val transform: (Map.Entry<String, String>) -> ConfigData
) : () -> List<ConfigData>? {
    override fun invoke(): List<ConfigData>? {
        return when (val configs = thisSave[key]) {
            // A missing key, a null value or a value that is not a map all end here with null.
            !is Map<*, *> -> null
            else -> when {
                // Only a map whose keys and values are all strings is transformed
                configs.keys.all { it is String }
                        && configs.values.all { it is String } -> {
                    @Suppress("UNCHECKED_CAST")
                    val configMap = configs as Map<String, String>
                    configMap.entries.mapTo(ArrayList(configMap.size), transform)
                }
                else -> null
            }
        }
    }
}
