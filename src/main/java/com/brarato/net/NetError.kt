/*
 * Wraps a server error code and message, turning nulls into empty strings, and maps known codes to
 * UI on the main dispatcher. show picks an update dialog, a service-limit notice, a forced
 * re-login or an optional toast, and isOutOfService reports the three codes that lead to the
 * service-limit notice.
 */
package com.brarato.net

import android.content.Intent
import android.net.Uri
import com.google.gson.JsonObject
import com.brarato.base.cache.UserCache
import com.brarato.base.context.AppProvider
import com.brarato.base.utils.toast
import com.brarato.base.widget.dialog.UpdateBoard
import com.brarato.modules.contract_tenant.view.ServiceLimit
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class NetError(
    private val errorCode: String?,
    private val message: String?
) {
    val msg get() = message ?: ""
    val code get() = errorCode ?: ""


    fun show(toast: Boolean): Job = MainScope().launch {
        when (code) {
            "UPDATE" -> {
                val ret = msg
                UpdateBoard.show(ret)
            }
            "YE-13001" -> {
                val ret = msg
                ServiceLimit.show(ret)
            }
            "YE-4116" -> {
                //合同数量不足
                val obj = JsonObject()
                // YE-4116 and YE-4117 build the same JSON payload for ServiceLimit and differ only
                // in hasPermission.
                obj.addProperty("title", "合同超限提示")
                obj.addProperty("msg", msg)
                obj.addProperty("type", 0)
                obj.addProperty("hasPermission", true)
                val ret = obj.toString()
                ServiceLimit.show(ret)
            }
            "YE-4117" -> {
                //合同数量不足
                val obj = JsonObject()
                obj.addProperty("title", "合同超限提示")
                obj.addProperty("msg", msg)
                obj.addProperty("type", 0)
                obj.addProperty("hasPermission", false)
                val ret = obj.toString()
                ServiceLimit.show(ret)
            }
            "TOKEN_INVALID" -> {
                // An invalid token shows a toast even when toast is false, then forces a login.
                toast(msg)
                reLogin()
            }
            else -> if (toast) toast(msg)
        }
    }


    private fun reLogin() {
        val context = AppProvider.getContext()
        // Opens the login deep link in this app only. CLEAR_TASK, which needs NEW_TASK, drops the
        // existing back stack, and the user cache is cleared after the launch is requested.
        val intent = Intent("android.intent.action.VIEW")
        intent.data = Uri.parse("login://app.example")
        intent.setPackage(context.packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        UserCache.clear()
    }


    fun isOutOfService(): Boolean {
        return code == "YE-13001" || code == "YE-4117" || code == "YE-4116";
    }

}
