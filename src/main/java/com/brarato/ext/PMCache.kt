/*
 * Stores one boolean flag per key in a private preferences file; a key that was never set reads as
 * false.
 */
package com.brarato.ext

import android.content.Context

/**
 * Remembers which permission keys have already been asked for.
 */
object PMCache {
    private const val PREF_NAME = "pm_cache"

    private fun prefs(context: Context) = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun hadAsked(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    fun setAsked(context: Context, key: String) {
        // apply writes to disk in the background.
        prefs(context).edit().putBoolean(key, true).apply()
    }
}
