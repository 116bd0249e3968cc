/*
 * Backs a property with SharedPreferences, keyed by the property's name.
 */
package com.brarato.modules.login.model

import android.content.SharedPreferences
import com.brarato.base.utils.prefFile
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * SP内的属性代理
 * @param defaultValue 默认值
 */
class PrefDelegate<T>(private val defaultValue: T) : ReadWriteProperty<Any?, T> {

    /**
     * Opened lazily on first access, once per delegate instance.
     */
    private val prefs: SharedPreferences by lazy {
        return@lazy prefFile("yxr_prefs")
    }

    /**
     * Only a stored Boolean is returned; a missing key or any other stored type gives
     * defaultValue.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>) = when (val value = prefs.all[property.name]) {
        is Boolean -> value
        else -> defaultValue
    } as T

    /**
     * Writes asynchronously with apply. Types other than String, Boolean, Int, Float and Long
     * throw.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = when (value) {
        is String -> prefs.edit().putString(property.name, value).apply()
        is Boolean -> prefs.edit().putBoolean(property.name, value).apply()
        is Int -> prefs.edit().putInt(property.name, value).apply()
        is Float -> prefs.edit().putFloat(property.name, value).apply()
        is Long -> prefs.edit().putLong(property.name, value).apply()
        else -> throw Exception("Unsupported Type")
    }
}
