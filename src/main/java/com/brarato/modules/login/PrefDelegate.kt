/*
 * Stores properties in the yxr_prefs preference file, keyed by each property's own name. It offers
 * a class-based delegate and a reified pref function. Both read from the file's full map and write
 * through an editor that is applied on every set.
 */
package com.brarato.modules.login

import com.brarato.base.utils.prefFile
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PrefDelegate<T : Any>(private val defaultValue: T) : ReadWriteProperty<Any?, T> {

    private val prefs by lazy { prefFile("yxr_prefs") }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        // For example, a stored Int 5 read through a property whose default is Boolean true yields
        // true.
        val res: Any? = all[property.name]
        // a missing value or one of another type falls back to the default
        if (defaultValue.javaClass.isInstance(res)) res as T else defaultValue
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = with(prefs.edit()) {
        val name = property.name
        // Only these five types are written; any other value, such as a Set, throws before
        // anything is saved.
        when (value) {
            is String -> putString(name, value).apply()
            is Boolean -> putBoolean(name, value).apply()
            is Int -> putInt(name, value).apply()
            is Float -> putFloat(name, value).apply()
            is Long -> putLong(name, value).apply()
            else -> throw Exception("Unsupported Type")
        }
    }
}

inline fun <reified T> pref(defaultValue: T): ReadWriteProperty<Any?, T> =
    object : ReadWriteProperty<Any?, T> {
        private val prefs by lazy { prefFile("yxr_prefs") }

        override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
            // The reified T lets as? check the stored value's type, so an absent key or one of
            // another type returns the default.
            all[property.name] as? T ?: defaultValue
        }

        // The trailing apply() runs on the editor returned by the matching put call.
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = with(prefs.edit()) {
            when (value) {
                is String -> putString(property.name, value)
                is Boolean -> putBoolean(property.name, value)
                is Int -> putInt(property.name, value)
                is Float -> putFloat(property.name, value)
                is Long -> putLong(property.name, value)
                else -> throw Exception("Unsupported Type")
            }
        }.apply()
    }
