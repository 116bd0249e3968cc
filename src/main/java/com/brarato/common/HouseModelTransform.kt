/*
 * Maps one string entry to HouseModelData, parsing its key with toInt, which throws if the key is
 * not numeric.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.HouseModelData

internal object HouseModelTransform : (Map.Entry<String, String>) -> HouseModelData {
    override fun invoke(element: Map.Entry<String, String>): HouseModelData =
        HouseModelData(element.key.toInt(), element.value)
}
