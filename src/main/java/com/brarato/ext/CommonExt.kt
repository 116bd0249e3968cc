/*
 * Shared Kotlin extensions: null-tolerant string checks and parsing, colour lookup via the
 * app-wide AppProvider context, app label reading, pinyin initials, window dimming, and dialing
 * with an error shown for missing numbers.
 */
package com.brarato.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.github.promeg.pinyinhelper.Pinyin
import com.brarato.R
import com.brarato.base.context.AppProvider
import com.brarato.base.utils.ext.showError

/**
 * Returns null both for a null receiver and for text that toFloatOrNull cannot parse, instead of
 * throwing.
 */
fun String?.toFloat(): Float? = this?.toFloatOrNull()

@ColorInt
fun findColor(@ColorRes color: Int): Int {
    return ContextCompat.getColor(AppProvider.context, color)
}

fun String?.nullOrEmpty(): Boolean = (this == null || isEmpty())

fun TextView.isNotEmpty(): Boolean = !TextUtils.isEmpty(this.text)

val Context.flavorName: CharSequence
    get() {
        val app = packageManager.getApplicationInfo(packageName, 0)
        return app.loadLabel(packageManager)
    }

/**
 * 获取拼音首字母
 */
fun String?.firstLetter(): Char {
    this ?: return '#'
    if (isEmpty()) {
        return '#'
    }
    // Only the first character is converted; e.g. "张三" gives pinyin "ZHANG" and so 'Z', while a
    // digit or symbol falls through to '#'.
    val pinyin = Pinyin.toPinyin(this[0])
    val firstLetter = Character.toUpperCase(pinyin[0])
    if (firstLetter in 'A'..'Z') {
        return firstLetter
    }
    return '#'
}

/**
 * 设置Activity的透明程度
 */
fun Activity.setWindowAlpha(alpha: Float) {
    val lp = window.attributes
    lp.alpha = alpha
    // Writing the attributes back is what makes the window apply the new alpha.
    window.attributes = lp
}

fun Context.dial(phoneNumber: String?) {
    if (phoneNumber.nullOrEmpty()) {
        showError(getString(R.string.mobile_phone_is_null))
        return
    }
    try {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
        startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
