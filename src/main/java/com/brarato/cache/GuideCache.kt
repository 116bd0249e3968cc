/*
 * Stores whether the estate guide is being opened for the first time, in private shared
 * preferences loaded lazily from the app context.
 */
package com.brarato.cache

import android.content.Context
import android.content.SharedPreferences
import com.brarato.base.context.AppProvider

object GuideCache {
    private val prefs: SharedPreferences by lazy {
        AppProvider.context.getSharedPreferences(
            "guide_cache",
            Context.MODE_PRIVATE
        )
    }

    fun setEstateFirst(isFirst: Boolean) {
        // apply() writes to disk in the background, but the next read already sees the new value.
        prefs.edit().putBoolean("IS_ESTATE_FIRST", isFirst).apply()
    }

    /**
     * 是否首次打开地产引导，默认为 true
     */
    val isEstateFirst: Boolean
        get() = prefs.getBoolean("IS_ESTATE_FIRST", true)

    fun clear() {
        // Clears every key in this file, so isEstateFirst reads true again.
        prefs.edit().clear().apply()
    }
}
