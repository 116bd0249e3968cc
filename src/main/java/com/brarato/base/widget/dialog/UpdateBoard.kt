package com.brarato.base.widget.dialog

import android.content.Intent
import android.net.Uri
import com.brarato.base.context.CTX

/**
 * Tells the user this version can no longer be used and offers the app's store page.
 */
object UpdateBoard {
    fun show(msg: String) {
        val activity = CTX.stackTop()
        TipDialog(activity)
            .cancelable(false)
            .showTip("版本更新", msg, "去更新") {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Without a store app the button only closes the dialog.
                if (intent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(intent)
                }
            }
    }
}
