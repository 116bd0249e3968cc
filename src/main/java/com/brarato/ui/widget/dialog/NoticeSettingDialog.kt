/*
 * Shows a tip dialog whose positive action opens the system notification settings for this app's
 * package.
 */
package com.brarato.ui.widget.dialog

import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.brarato.base.widget.dialog.TipDialog

/**
 * 通知未开启时的提示框，确定后跳转本应用的通知设置页。
 */
class NoticeSettingDialog(private val context: Context) {

    fun show() {
        TipDialog(context)
            .title("开启通知")
            .positiveTxt("去开启")
            .show("通知权限未开启，将无法及时收到账单、合同等消息提醒") {
                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                // NEW_TASK lets the settings screen start even when the context is not an
                // Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
    }
}
