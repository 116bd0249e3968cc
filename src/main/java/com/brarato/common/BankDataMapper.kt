/*
 * Maps a map entry to BankData, parsing the key with toInt; a non-numeric key throws.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.BankData

/**
 * 银行
 */
internal object BankDataMapper : (Map.Entry<String, String>) -> BankData {
    override fun invoke(it: Map.Entry<String, String>): BankData {
        return BankData(it.key.toInt(), it.value)
    }
}
