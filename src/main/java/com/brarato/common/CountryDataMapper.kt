/*
 * Maps a map entry to CountryData, parsing the key with toInt; a non-numeric key throws.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.CountryData

/**
 * 国家
 */
internal object CountryDataMapper : (Map.Entry<String, String>) -> CountryData {
    override fun invoke(it: Map.Entry<String, String>): CountryData {
        return CountryData(it.key.toInt(), it.value)
    }
}
