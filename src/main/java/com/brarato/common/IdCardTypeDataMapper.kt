/*
 * Maps a map entry to IdCardTypeData, parsing the key with toInt; a non-numeric key throws.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.IdCardTypeData

/**
 *证件类型
 */
internal object IdCardTypeDataMapper : (Map.Entry<String, String>) -> IdCardTypeData {
    override fun invoke(it: Map.Entry<String, String>): IdCardTypeData {
        return IdCardTypeData(it.key.toInt(), it.value)
    }
}
