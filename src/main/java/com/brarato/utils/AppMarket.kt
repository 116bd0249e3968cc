package com.brarato.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * 跳转应用商店的本应用详情页。
 */
class AppMarket(private val context: Context) {

    /**
     * @return false when no installed app store can open the page.
     */
    fun gotoMarket(): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) == null) return false
        return runCatching { context.startActivity(intent) }.isSuccess
    }
}
