/*
 * Parses a JSON error message into a title, a message, a purchase type and a permission flag, then
 * shows them in a dialog. The permission flag decides the buttons. With it, a second button that
 * only dismisses becomes visible, and the positive button opens the Flutter purchase page for the
 * parsed type before dismissing. Without it, only the positive button shows, and it simply
 * dismisses.
 */
package com.brarato.modules.contract_tenant.view

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.brarato.R
import com.brarato.base.context.CTX
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.getBoolean
import com.brarato.ext.getInt
import com.brarato.ext.getString
import com.brarato.ext.setVisible
import com.brarato.ext.toJsonObject
import faraday.bridge.FlutterRoute
import faraday.pushFlutter

class ServiceLimit(errorMsg: String) : BaseDialog(CTX.stackTop() as Context) {

    /**
     * Kotlin runs property initializers in declaration order, so this parse must stay above the
     * fields that read from it.
     */
    private val json = errorMsg.toJsonObject()

    private val title = json.getString("title")

    private val msg = json.getString("msg")

    /**
     * A missing type falls back to 0, which is still passed to the purchase route.
     */
    private val type = json.getInt("type") ?: 0

    /**
     * A missing flag falls back to false, which gives the single-button layout.
     */
    private val hasPermission = json.getBoolean("hasPermission") ?: false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_service_limit)

        findViewById<TextView>(R.id.titleTxt).paint.setFakeBoldText(true)
        findViewById<TextView>(R.id.titleTxt).text = title
        findViewById<TextView>(R.id.msgTxt).text = msg
        findViewById<TextView>(R.id.msgTxt).setLineSpacing(0f,1f)

        // Both branches set the negative button's visibility explicitly, so the layout's default
        // visibility never decides the result.
        if (hasPermission) {
            findViewById<TextView>(R.id.negativeBtn).setVisible(true)
            findViewById<TextView>(R.id.negativeBtn).text = "取消"
            findViewById<TextView>(R.id.positiveBtn).text = "去购买"
        } else {
            findViewById<TextView>(R.id.negativeBtn).setVisible(false)
            findViewById<TextView>(R.id.positiveBtn).text = "我知道了"
        }

        findViewById<TextView>(R.id.positiveBtn).setOnClickListener {
            if (hasPermission) {
                // Navigation happens only with permission, but dismiss below runs in both cases.
                context.pushFlutter(FlutterRoute.PurchaseHomePage(type))
            }
            dismiss()
        }

        findViewById<TextView>(R.id.negativeBtn).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        fun show(msg: String) {
            ServiceLimit(msg).show()
        }
    }


}
