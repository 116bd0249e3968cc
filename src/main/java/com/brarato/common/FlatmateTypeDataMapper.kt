/*
 * Maps a map entry to FlatmateTypeData, parsing the key with toInt; a non-numeric key throws.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.FlatmateTypeData

/**
 * 合租类型
 */
internal object FlatmateTypeDataMapper : (Map.Entry<String, String>) -> FlatmateTypeData {
    override fun invoke(it: Map.Entry<String, String>): FlatmateTypeData {
        return FlatmateTypeData(it.key.toInt(), it.value)
    }
}
