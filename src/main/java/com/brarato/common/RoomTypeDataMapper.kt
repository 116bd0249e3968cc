/*
 * Maps a map entry to RoomTypeData, parsing the key with toInt; non-numeric keys throw.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.RoomTypeData

/**
 * 户型
 */
internal object RoomTypeDataMapper : (Map.Entry<String, String>) -> RoomTypeData {
    override fun invoke(it: Map.Entry<String, String>): RoomTypeData {
        return RoomTypeData(it.key.toInt(), it.value)
    }
}
