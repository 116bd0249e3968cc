/*
 * Preference helpers that reach the app context through AppProvider, so they work only after its
 * onCreate has run. prefFile opens a private file by name and clearPref empties one. The pref
 * functions make property delegates. The first reads and writes one key, choosing the typed getter
 * or putter from the default or the value. The second uses the property's own name as the key in a
 * fixed file and builds the first delegate when it is first used.
 */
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
            // contains is checked first, so a missing key returns default as is. Once the key
            // exists, a default of an unlisted type, null included, throws.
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
            // The putter is chosen from the runtime type of value, so a null or unlisted value
            // throws before anything is written.
            when (value) {
                is String -> editor.putString(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                else -> throw IllegalArgumentException("Unsupported Type")
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a read straight after sees the new value.
            editor.apply()
        }
    }

/**
 * A property kept under its own name in the app's "yxr_prefs" file; reads [default] until a value is stored.
 */
fun <T> pref(default: T): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
    private var delegate: ReadWriteProperty<Any?, T>? = null

    // The delegate is cached after its first use, so its key comes from the first property it
    // serves.
    private fun of(property: KProperty<*>) =
        delegate ?: pref("yxr_prefs", property.name, default).also { delegate = it }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = of(property).getValue(thisRef, property)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = of(property).setValue(thisRef, property, value)
}
