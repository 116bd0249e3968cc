/*
 * Maps a map entry to ContractRelationData, parsing the key with toInt; a non-numeric key throws
 * NumberFormatException.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.ContractRelationData

/**
 * 合同关系
 */
internal object ContractRelationDataMapper : (Map.Entry<String, String>) -> ContractRelationData {
    override fun invoke(it: Map.Entry<String, String>): ContractRelationData {
        return ContractRelationData(it.key.toInt(), it.value)
    }
}
