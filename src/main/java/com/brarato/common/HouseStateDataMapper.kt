/*
 * Maps a map entry to HouseStateData, parsing the key with toInt; a non-numeric key throws.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.HouseStateData

/**
 * 房子状态
 */
internal object HouseStateDataMapper : (Map.Entry<String, String>) -> HouseStateData {
    override fun invoke(it: Map.Entry<String, String>): HouseStateData {
        return HouseStateData(it.key.toInt(), it.value)
    }
}
