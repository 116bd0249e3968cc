/*
 * Shows a non-cancelable privacy consent dialog whose message links to the service agreement and
 * the privacy policy, and reports the user's choice to a callback. Callers pass the callback
 * through show(listener), which stores it before showing. The negative button reports false and
 * the positive button reports true, and each then dismisses. With plain show() the buttons still
 * dismiss but nothing is reported.
 */
package com.brarato.ui.widget.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.RichText
import com.brarato.ext.aboutService
import com.brarato.ext.checkPrivacy
import com.brarato.ext.click
import com.brarato.ext.findColor
import kotlinx.android.synthetic.main.dialog_privacy.*

class PrivacyDialog(context: Context) : BaseDialog(context) {

    private var listener: ((Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy)
        setCancelable(false)
        // Read once and captured by both link click handlers.
        val appName = context.getString(R.string.app_name)
        msgTxt.text = RichText(
            "请务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：",
            "为了向你提供房地产相关信息、个性化内容等服务，我们需要收集你的设备信息、操作日志等个人信息。",
            "你可以在设置中查看、变更、删除个人信息并管理你的授权。\n",
            "你可阅读",
            "《服务协议》".click(findColor(R.color.alert), false) {
                context.aboutService(appName)
            },
            "，",
            "《隐私政策》".click(findColor(R.color.alert), false) {
                context.checkPrivacy(appName)
            },
            "了解详细信息。如你同意，请点击“同意”开始接受我们的服务。"
        )
        // Lets clickable spans in the message receive taps. The transparent highlight keeps a
        // tapped span from being tinted.
        msgTxt.movementMethod = LinkMovementMethod.getInstance()
        msgTxt.highlightColor = Color.TRANSPARENT

        negativeBtn.setOnClickListener {
            // The callback runs before dismiss, so it sees the dialog still showing.
            listener?.invoke(false)
            dismiss()
        }
        positiveBtn.setTextColor(ThemeCache.primary)
        positiveBtn.setOnClickListener {
            listener?.invoke(true)
            dismiss()
        }
    }

    fun show(listener: (Boolean) -> Unit) {
        this.listener = listener
        show()
    }
}
