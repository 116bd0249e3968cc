/*
 * Stores the app theme in the "theme" preferences as a JSON string holding text and background
 * colours, plus the background colour as an int. setThemeData writes the JSON, then parses its
 * themeBgColor into primary. The defaults come from R.color.primary, with white text.
 */
package com.brarato.base.cache

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.google.gson.JsonObject
import com.brarato.base.R
import com.brarato.base.context.AppProvider
import com.brarato.base.utils.clearPref
import com.brarato.base.utils.pref
import org.json.JSONObject

object ThemeCache {

    private const val prefName = "theme"

    private val defPrimary: Int by lazy { color(R.color.primary) }

    /**
     * This is built on first read, and that read calls getHexThemeColor, which needs
     * AppProvider.context.
     */
    private val defTheme: String by lazy {
        val json = JsonObject().apply {
            addProperty("themeTextColor", "#FFFFFFFF")
            addProperty("themeBgColor", getHexThemeColor())
        }
        json.toString()
    }

    @get:JvmName("primaryColor")
    var primary: Int by pref(prefName, "THEME_BG_COLOR", defPrimary)

    fun getPrimary(): Int = primary

    private var themeJson: String by pref(prefName, "THEME_DATA", defTheme)


    var themeData: String
        @JvmName("themeDataValue") get() = getThemeData()
        @JvmName("themeDataValue") set(value) = setThemeData(value)

    val defaultThemeData: String @JvmName("defaultThemeDataValue") get() = defTheme

    fun setThemeData(themeData: String) {
        themeJson = themeData
        // This throws on malformed JSON or an unparsable themeBgColor, and themeJson has already
        // been written by that point.
        primary = Color.parseColor(JSONObject(themeData).optString("themeBgColor"))
    }

    fun getThemeData(): String {
        return themeJson
    }

    fun getDefaultThemeData(): String {
        return defTheme
    }

    /**
     * 返回hex格式的主题颜色
     */
    internal fun getHexThemeColor(): String {
        val color = color(R.color.primary)
        // Each channel (0–255) gives one or two hex digits. For example, alpha 15 becomes "f",
        // which is padded to "0f".
        val alpha = Integer.toHexString(Color.alpha(color)).completedLength()
        val red = Integer.toHexString(Color.red(color)).completedLength()
        val green = Integer.toHexString(Color.green(color)).completedLength()
        val blue = Integer.toHexString(Color.blue(color)).completedLength()
        return "#$alpha$red$green$blue"
    }

    private fun String.completedLength(): String {
        return if (this.length == 1) "0$this" else this
    }

    fun clear() {
        clearPref(prefName)
    }

    fun color(id: Int): Int {
        return ContextCompat.getColor(AppProvider.context, id)
    }
}
