package com.brarato.base.cache

import com.brarato.base.utils.pref

object Configs {

    private const val fileName = "brarato_configs"

    /**
     * Reads true until something stores false in the brarato_configs preferences.
     */
    var isFirstEnter: Boolean by pref(fileName, "FirstEnter", true)

    var city: String by pref(fileName, "city", "上海")

    var versionCode: Int by pref(fileName, "VersionCode", 0)
}
