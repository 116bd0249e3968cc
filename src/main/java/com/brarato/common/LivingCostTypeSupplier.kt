/*
 * Reads the list stored under livingcosttypelist and turns each map element into a
 * LivingCostTypeData from its id and name, converted through the owner's optInt and optString.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.LivingCostTypeData

internal class LivingCostTypeSupplier(
    private val settings: Map<String, Any>,
    private val owner: Settings
) : () -> List<LivingCostTypeData>? {
    override fun invoke(): List<LivingCostTypeData>? {
        val raw = settings["livingcosttypelist"]
        // The check covers only that each element is a map; an empty list passes and yields an
        // empty result.
        val list = if (raw is List<*> && raw.all { it is Map<*, *> }) {
            @Suppress("UNCHECKED_CAST")
            raw as List<Map<String, Any?>>
        } else {
            null
        }
        return list?.map { item ->
            LivingCostTypeData(
                owner.optInt(item["id"]),
                owner.optString(item["name"])
            )
        }
    }
}
