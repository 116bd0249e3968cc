/*
 * Keeps the signed-in user's session data in a private SharedPreferences file, with a setter and
 * getter for each key and property forms that call them. The preferences open lazily, through
 * AppProvider.context, the first time any accessor runs. Writes use apply(), so a getter called
 * right after a setter already sees the new value while the disk write finishes in the background.
 * Keys that are missing read as "" for strings, 0 for ints and false for the demo flag.
 */
package com.brarato.base.cache

import android.content.Context
import android.content.SharedPreferences
import com.brarato.base.context.AppProvider

object UserCache {
    private val prefs: SharedPreferences by lazy {
        AppProvider.context.getSharedPreferences("user_cache", Context.MODE_PRIVATE)
    }

    /**
     * A null token is ignored and the stored token stays; clearToken() is the way to drop it.
     */
    fun saveToken(token: String?) {
        if (token != null) {
            prefs.edit().putString("KEY_TOKEN", token).apply()
        }
    }

    fun getToken(): String {
        // Gives "" when no token has been saved or after clearToken() or clear().
        return prefs.getString("KEY_TOKEN", "") ?: ""
    }

    fun clearToken() {
        prefs.edit()
            .remove("KEY_TOKEN")
            .apply()
    }

    /**Demo用户*/
    fun setDemo(isDemo: Boolean) {
        prefs.edit().putBoolean("IS_DEMO", isDemo).apply()
    }

    fun isDemo(): Boolean {
        return prefs.getBoolean("IS_DEMO", false)
    }

    fun setUserId(userId: Int) {
        prefs.edit().putInt("userId", userId).apply()
    }

    fun getUserId(): Int {
        return prefs.getInt("userId", 0)
    }

    fun setCompanyId(companyId: Int) {
        prefs.edit().putInt("companyId", companyId).apply()
    }

    fun getCompanyId(): Int {
        return prefs.getInt("companyId", 0)
    }

    fun setEmployeeId(employeeId: Int) {
        prefs.edit().putInt("employeeId", employeeId).apply()
    }

    fun getEmployeeId(): Int {
        return prefs.getInt("employeeId", 0)
    }

    fun setSuperFlag(flag: Int) {
        prefs.edit().putInt("superFlag", flag).apply()
    }

    /**
     * Only the exact value 1 counts, so 0, 2 or a flag that was never set all give false.
     */
    fun isSuperMaster(): Boolean {
        return prefs.getInt("superFlag", 0) == 1
    }

    /**
     * SharedPreferences treats putString with null as removing the key, so after setPhoto(null)
     * getPhoto() falls back to "" and its !! does not fire; the name and phone setters work the
     * same way.
     */
    fun setPhoto(photo: String?) {
        prefs.edit().putString("photoAvatar", photo).apply()
    }

    fun getPhoto(): String {
        return prefs.getString("photoAvatar", "")!!
    }

    fun setUserName(userName: String?) {
        prefs.edit().putString("userName", userName).apply()
    }

    fun getUserName(): String {
        return prefs.getString("userName", "")!!
    }

    fun setUserPhone(userPhone: String?) {
        prefs.edit().putString("userPhone", userPhone).apply()
    }

    fun getUserPhone(): String {
        return prefs.getString("userPhone", "")!!
    }

    /**
     * Wipes every key in user_cache, token and demo flag included, but leaves UserTempCache's file
     * alone.
     */
    fun clear() {
        prefs.edit().clear().apply()
    }



    // Property forms of the accessors above, as callers read and write them.
    val token: String @JvmName("tokenValue") get() = getToken()
    /**
     * Each accessor has its own JVM name because a property called token or userId would otherwise
     * compile to getToken() or setUserId(), which clash with the functions of the same signature
     * above.
     */
    var userId: Int
        @JvmName("userIdValue") get() = getUserId()
        @JvmName("userIdValue") set(value) = setUserId(value)
    var companyId: Int
        @JvmName("companyIdValue") get() = getCompanyId()
        @JvmName("companyIdValue") set(value) = setCompanyId(value)
    var employeeId: Int
        @JvmName("employeeIdValue") get() = getEmployeeId()
        @JvmName("employeeIdValue") set(value) = setEmployeeId(value)
    var superFlag: Int
        /**
         * Gives the raw stored number, whereas isSuperMaster() reduces it to a test for 1.
         */
        @JvmName("superFlagValue") get() = prefs.getInt("superFlag", 0)
        @JvmName("superFlagValue") set(value) = setSuperFlag(value)
    /**
     * Nullable only so that null can be assigned, which removes the key; reading never gives null
     * because getPhoto() falls back to "".
     */
    var photo: String?
        @JvmName("photoValue") get() = getPhoto()
        @JvmName("photoValue") set(value) = setPhoto(value)
    var userName: String?
        @JvmName("userNameValue") get() = getUserName()
        @JvmName("userNameValue") set(value) = setUserName(value)
    var userPhone: String?
        @JvmName("userPhoneValue") get() = getUserPhone()
        @JvmName("userPhoneValue") set(value) = setUserPhone(value)
    var isDemo: Boolean
        @JvmName("isDemoValue") get() = isDemo()
        @JvmName("isDemoValue") set(value) = setDemo(value)

}
