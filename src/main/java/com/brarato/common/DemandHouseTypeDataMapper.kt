/*
 * Maps a map entry to DemandHouseTypeData, parsing the key with toInt; a non-numeric key throws
 * NumberFormatException.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.DemandHouseTypeData

/**
 * 需求类型
 */
internal object DemandHouseTypeDataMapper : (Map.Entry<String, String>) -> DemandHouseTypeData {
    override fun invoke(it: Map.Entry<String, String>): DemandHouseTypeData {
        return DemandHouseTypeData(it.key.toInt(), it.value)
    }
}
