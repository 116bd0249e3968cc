/*
 * Maps a map entry to OrientationData, parsing the key with toInt; a non-numeric key throws.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.OrientationData

/**
 * 朝向类型
 */
internal object OrientationDataMapper : (Map.Entry<String, String>) -> OrientationData {
    override fun invoke(it: Map.Entry<String, String>): OrientationData {
        return OrientationData(it.key.toInt(), it.value)
    }
}
