/*
 * Reads and writes a delegated property in the shared preferences file opened on first access,
 * using the property's name as the key and falling back to a default when nothing usable is
 * stored.
 */
package com.brarato.modules.contract_tenant.activity

import android.content.SharedPreferences
import com.brarato.base.utils.prefFile
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PrefDelegate<T>(private val defaultValue: T) : ReadWriteProperty<Any?, T> {
    private val prefs: SharedPreferences by lazy { prefFile("yxr_prefs") }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // The check uses the boxed class of the default (true gives java.lang.Boolean) because
        // values from all are boxed; with a null default, the default is returned whatever is
        // stored.
        val res = prefs.all[property.name]
        // a stored value of another type falls back to the default
        return if (defaultValue != null && defaultValue!!::class.javaObjectType.isInstance(res)) res as T else defaultValue
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = with(prefs) {
        // Only these five types are written; a null value or any other type reaches the else
        // branch and throws.
        when (value) {
            is String -> edit().putString(property.name, value).apply()
            is Boolean -> edit().putBoolean(property.name, value).apply()
            is Int -> edit().putInt(property.name, value).apply()
            is Float -> edit().putFloat(property.name, value).apply()
            is Long -> edit().putLong(property.name, value).apply()
            else -> throw Exception("Unsupported Type")
        }
    }
}
