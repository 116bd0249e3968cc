/*
 * Shows a bottom popup that asks how to send rent reminders for a set of notices, posts the chosen
 * mode to the bill service and passes the result to a callback. prompt() stores the request,
 * relabels the two send buttons and loads company info under a loading indicator. It then either
 * opens a Flutter dialog first, whose result handler ends in showPop(), or shows the popup
 * directly. The button handlers read the fields from the latest prompt() call.
 */
package com.brarato.modules.billcenter.ui

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.PopupWindow
import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.matchParent
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.utils.ext.wrapContent
import com.brarato.ext.findColor
import com.brarato.ext.onClick
import com.brarato.modules.billcenter.service.api.BillService
import com.brarato.modules.usercenter.service.UserService
import com.brarato.net.Net
import com.brarato.net.loading
import faraday.activity.pushFlutterDialog
import faraday.bridge.FlutterRoute
import retrofit2.create

class PromptManager(private val context: BaseActivity) {
    private var noticeIds: List<Int> = listOf()
    /**
     * These defaults hold only until the first prompt() call replaces them.
     */
    private var actionType = 2
    private var rentReminderWay = 1
    private var callback: ((Boolean) -> Unit)? = null

    /**
     * The popup is built once per manager and reused for every prompt.
     */
    private val pop = PopupWindow(context).apply {
        width = matchParent()
        height = wrapContent()
        animationStyle = R.style.AnimFromBottom
        setBackgroundDrawable(ColorDrawable(findColor(R.color.background)))
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_prompt, null, false)
        isOutsideTouchable = true
        isFocusable = true
        isTouchable = true

        // Restores the 0.5 dim set by showPop(), however the popup closes.
        setOnDismissListener { setBackgroundAlpha(1F) }

        contentView.findViewById<TextView>(R.id.cancelBtn).onClick { dismiss() }

        // The button labels follow the reminder way each prompt() is given.
        contentView.findViewById<TextView>(R.id.linkBtn)
            .onClick { sendMsg(if (rentReminderWay == 2) 2 else 1); dismiss() }
        // The link button sends useModel 2 for reminder way 2 and 1 otherwise (way 1 gives 1).
        // This button always sends 0.
        contentView.findViewById<TextView>(R.id.smsBtn)
            .onClick { sendMsg(0); dismiss() }
        contentView.findViewById<TextView>(R.id.linkBtn)
            .setTextColor(ThemeCache.primary)
        contentView.findViewById<TextView>(R.id.smsBtn)
            .setTextColor(ThemeCache.primary)
    }

    fun prompt(noticeIds: List<Int>, actionType: Int, rentReminderWay: Int, callback: (Boolean) -> Unit) {
        this.noticeIds = noticeIds
        this.actionType = actionType
        this.rentReminderWay = rentReminderWay
        this.callback = callback
        // Only way 2 gets the new labels; any other value keeps the old ones.
        val isNew = rentReminderWay == 2
        pop.contentView.findViewById<TextView>(R.id.linkBtn).text = if (isNew) "微信公众号" else "发送收租链接"
        pop.contentView.findViewById<TextView>(R.id.smsBtn).text = if (isNew) "短信" else "仅发送催租信息"
        context.loading {
            val userService = Net.jsonRetrofit.create<UserService>()
            val companyInfoResponse = userService.companyInfo()
            // For example, authFlag 1 with openMsgTemplate 0 opens the Flutter dialog before the
            // popup, while authFlag 0 shows the popup at once.
            if (companyInfoResponse.authFlag == 1 && companyInfoResponse.openMsgTemplate != 1)
                showNewPrompt()
            else showPop()
        }
    }

    private fun showNewPrompt() {
        // Both result arguments are ignored, so the popup follows whatever the dialog returns.
        context.pushFlutterDialog(FlutterRoute.PaymentNewPage) { _, _ ->
            showPop()
        }
    }

    private fun sendMsg(useModel: Int) {
        context.loading {
            val map = mutableMapOf<String, Any>(
                    "noticeIds" to noticeIds,
                    "actionType" to actionType,
                    "useModel" to useModel
            )
            val billService = Net.jsonRetrofit.create<BillService>()
            val response = billService.sendMessageForRecent(map)
            showMsg("催租信息已发送")
            // The toast shows before the callback, which gets true only when remStatus is 1.
            callback?.invoke(response.remStatus == 1)
        }
    }

    private fun showPop() {
        setBackgroundAlpha(0.5F)
        pop.showAtLocation(context.window.decorView, Gravity.BOTTOM, 0, 0)
    }

    private fun setBackgroundAlpha(bgAlpha: Float) {
        val attributes = context.window.attributes
        attributes.alpha = bgAlpha
        // The attributes must be assigned back for the alpha change to reach the whole activity
        // window.
        context.window.attributes = attributes
    }

}
