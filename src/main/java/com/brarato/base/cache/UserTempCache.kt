/*
 * Keeps a token and an integer activity flag in their own preferences file, user_temp_cache, so
 * they can be set and cleared without touching UserCache, even though both files use the same
 * token key name.
 */
package com.brarato.base.cache

import android.content.Context
import android.content.SharedPreferences
import com.brarato.base.context.AppProvider

object UserTempCache {
    private const val KEY_TEMP_ACTIVITY_FLAG = "KEY_TEMP_ACTIVITY_FLAG"

    private val prefs: SharedPreferences by lazy {
        AppProvider.context.getSharedPreferences("user_temp_cache", Context.MODE_PRIVATE)
    }

    fun saveToken(token: String?) {
        if (token != null) {
            prefs.edit().putString("KEY_TOKEN", token).apply()
        }
    }

    fun getToken(): String {
        return prefs.getString("KEY_TOKEN", "") ?: ""
    }

    fun clearToken() {
        prefs.edit()
            .remove("KEY_TOKEN")
            .apply()
    }

    fun saveActivityFlag(userType: Int?) {
        // A null argument leaves any saved flag as it is.
        if (userType != null) prefs.edit().putInt(KEY_TEMP_ACTIVITY_FLAG, userType).apply()
    }
    fun getActivityFlag(): Int {
        // -1 means no flag has been saved since the last clear().
        return prefs.getInt(KEY_TEMP_ACTIVITY_FLAG, -1)
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    val token: String @JvmName("tokenValue") get() = getToken()
    val activityFlag: Int @JvmName("activityFlagValue") get() = getActivityFlag()

}
