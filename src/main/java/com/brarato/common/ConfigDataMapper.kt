/*
 * Maps a map entry to ConfigData, passing both key and value through as unparsed strings.
 */
package com.brarato.common

import com.brarato.service.entity.litepal.ConfigData

/**
 * 通用配置
 */
internal object ConfigDataMapper : (Map.Entry<String, String>) -> ConfigData {
    override fun invoke(it: Map.Entry<String, String>): ConfigData {
        return ConfigData(it.key, it.value)
    }
}
