/*
 * Maps a map entry to ContractTagData, parsing the key with toInt; a non-numeric key throws.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.ContractTagData

/**
 * 合同标签
 */
internal object ContractTagDataMapper : (Map.Entry<String, String>) -> ContractTagData {
    override fun invoke(it: Map.Entry<String, String>): ContractTagData {
        return ContractTagData(it.key.toInt(), it.value)
    }
}
