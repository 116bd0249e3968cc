package com.brarato.modules.login.model

import android.app.Activity

/**
 * Stand-in for the carrier's one-tap sign-in SDK (an outside sign-in service, not rebuilt here):
 * there is no carrier to ask, so it reports no token and the caller falls back to SMS login.
 */
class AuthHelper(private val activity: Activity) {

    /**
     * Calls back with the carrier's token (none here) and whether the caller should show that
     * one-tap sign-in failed.
     */
    fun init(appName: CharSequence, callback: (token: String?, isShowAuthFailTip: Boolean) -> Unit) {
        activity.runOnUiThread { callback(null, false) }
    }
}
