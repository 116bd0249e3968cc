/*
 * Shows toasts with the application context, cancelling the previous toast first so that only the
 * latest message stays on screen.
 */
package com.brarato.base.utils

import android.widget.Toast
import com.brarato.base.context.AppProvider

private var toast: Toast? = null
fun toast(message: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
    // Null or empty text returns before anything is cancelled.
    message ?: return
    if (message.isEmpty())return
    toast?.cancel()
    toast = Toast.makeText(AppProvider.context, message, duration).also {
        it.show()
    }
}

fun toast(message: Int, duration: Int = Toast.LENGTH_SHORT) {
    toast?.cancel()
    toast = Toast.makeText(AppProvider.context, message, duration).also {
        it.show()
    }
}
