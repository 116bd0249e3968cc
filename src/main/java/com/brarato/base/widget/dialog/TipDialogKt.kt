/*
 * Activity extensions that show a two-button TipDialog and report the choice as true for positive
 * and false for negative, either through a callback or by suspending.
 */
@file:JvmName("TipDialogKt")

package com.brarato.base.widget.dialog

import android.app.Activity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

fun Activity.showTip(title: String, msg: CharSequence, negativeTxt: String, positiveTxt: String, callback: ((Boolean) -> Unit)? = null) {
    TipDialog(this)
        .show(title, msg, negativeTxt, positiveTxt) {
            callback?.invoke(true)
        }
        .onNegative { callback?.invoke(false) }
}


/**
 * The coroutine resumes only when a button is clicked, because the dialog stays non-cancelable.
 */
suspend fun Activity.launchTip(title: String, msg: CharSequence, negativeTxt: String, positiveTxt: String, ) = suspendCoroutine {
    TipDialog(this)
        .show(title, msg, negativeTxt, positiveTxt) {
            it.resume(true)
        }
        .onNegative { it.resume(false) }
}
