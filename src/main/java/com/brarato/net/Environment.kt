package com.brarato.net

import android.content.SharedPreferences
import android.view.View
import com.brarato.base.utils.prefFile
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 网络环境切换，支持线上、开发，G1、G2、G3、G4环境切换
 */
object Environment {

    private const val Online = "https://www.api-host.example/api/v1/"
    private const val DEV = "http://www-dev.api-host.example/api/v1/"
    private const val G1 = "http://www-g1.api-host.example/api/v1/"
    private const val G2 = "http://www-g2.api-host.example/api/v1/"
    private const val G3 = "http://www-g3.api-host.example/api/v1/"
    private const val G4 = "http://www-g4.api-host.example/api/v1/"


    /**
     * Defaults to DEV until a value is stored under "HOST" in "brarato_configs".
     */
    var host: String by pref(DEV, "HOST", "brarato_configs")

    var isGray: Boolean by pref(false, "isGray", "brarato_configs")

    /**
     * Base of the IP-to-city service LocationApi asks; amap's until a value is stored under
     * "LOCATION_HOST" in "brarato_configs".
     */
    var locationHost: String by pref("https://restapi.amap.com/", "LOCATION_HOST", "brarato_configs")

    private val list: List<String> = listOf(Online, DEV, G1, G2, G3, G4)

    /**
     * This is an exact string match, so a custom host differing only by a trailing slash counts as
     * neither.
     */
    val isDev: Boolean
        get() = host == DEV

    val isOnline: Boolean
        get() = host == Online

    /**
     * A long press on [anchor] opens the dialog that sets the host.
     */
    fun showPicker(anchor: View) {
        anchor.setOnLongClickListener {
            EnvDialog(anchor.context, list).show()
            true
        }
    }

    /**
     * SharedPreferences-backed property delegate; falls back to [defaultValue] when the stored value is missing or of another type.
     */
    private inline fun <reified T : Any> pref(
        defaultValue: T,
        key: String,
        prefName: String
    ): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
        // The lazy delegate opens the preferences file on first access, not when the object
        // initialises.
        private val prefs: SharedPreferences by lazy { prefFile(prefName) }

        // A stored value of another type falls back to the default, because T is reified and the
        // cast is safe.
        override fun getValue(thisRef: Any?, property: KProperty<*>): T =
            prefs.all[key] as? T ?: defaultValue

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            // Only these five types persist, and others throw. apply() writes asynchronously.
            when (value) {
                is String -> prefs.edit().putString(key, value).apply()
                is Boolean -> prefs.edit().putBoolean(key, value).apply()
                is Int -> prefs.edit().putInt(key, value).apply()
                is Float -> prefs.edit().putFloat(key, value).apply()
                is Long -> prefs.edit().putLong(key, value).apply()
                else -> throw Exception("Unsupported Type")
            }
        }
    }
}
