package com.brarato.service.entity.litepal

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

/**
 * 通用配置：the settings key "config", one row per name and value.
 */
class ConfigData(var name: String, var value: String) : LitePalSupport() {

    companion object {

        /**
         * The base address of the tenant mini program pages: the stored config "tappBaseUrl", or
         * "" before the settings have been loaded. Callers read it as a property and as a call.
         */
        @JvmStatic
        fun getTappBaseUrl(): String =
            LitePal.findAll(ConfigData::class.java).firstOrNull { it.name == "tappBaseUrl" }?.value ?: ""

        val tappBaseUrl: String
            @JvmName("tappBaseUrlValue") get() = getTappBaseUrl()
    }
}
