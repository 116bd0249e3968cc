package com.brarato.base.utils

import android.content.Context
import android.content.SharedPreferences
import com.brarato.base.context.AppProvider
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun prefFile(name: String): SharedPreferences =
    AppProvider.context.getSharedPreferences(name, Context.MODE_PRIVATE)

fun clearPref(name: String) {
    prefFile(name).edit().clear().apply()
}

/**
 * A property kept under [key] in the preferences file [name]; reads [default] until a value is stored.
 */
fun <T> pref(name: String, key: String, default: T): ReadWriteProperty<Any?, T> =
    object : ReadWriteProperty<Any?, T> {
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            val prefs = prefFile(name)
            if (!prefs.contains(key)) return default
            return when (default) {
                is String -> prefs.getString(key, default)
                is Boolean -> prefs.getBoolean(key, default)
                is Int -> prefs.getInt(key, default)
                is Long -> prefs.getLong(key, default)
                is Float -> prefs.getFloat(key, default)
                else -> throw IllegalArgumentException("Unsupported Type")
            } as T
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            val editor = prefFile(name).edit()
            when (value) {
                is String -> editor.putString(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                else -> throw IllegalArgumentException("Unsupported Type")
            }
            editor.apply()
        }
    }
