/*
 * Maps a map entry to DemandPointData, parsing the key with toInt; a non-numeric key throws.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.DemandPointData

/**
 * 需求标签
 */
internal object DemandPointDataMapper : (Map.Entry<String, String>) -> DemandPointData {
    override fun invoke(it: Map.Entry<String, String>): DemandPointData {
        return DemandPointData(it.key.toInt(), it.value)
    }
}
