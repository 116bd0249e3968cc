/*
 * Error and warning logging that writes the text "null" for a null message.
 */
package com.brarato.base.utils

import android.util.Log

object LogUtil {
    @JvmStatic
    fun e(tag: String, msg: String?) {
        Log.e(tag, msg ?: "null")
    }

    @JvmStatic
    fun w(tag: String, msg: String?) {
        Log.w(tag, msg ?: "null")
    }
}
