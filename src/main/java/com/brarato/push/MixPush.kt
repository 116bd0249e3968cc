/*
 * Registers the app with the MixPush client, fetches the device's push register ID and uploads it
 * with the device brand to the message API. One lazily created instance serves the companion's
 * init and register calls and is itself the callback that receives the register ID. It also writes
 * MixPush log messages to Logcat at info level.
 */
package com.brarato.push

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import com.mixpush.core.GetRegisterIdCallback
import com.mixpush.core.MixPushClient
import com.mixpush.core.MixPushLogger
import com.mixpush.core.MixPushPlatform
import com.brarato.modules.message.data.api.MessageApi
import com.brarato.net.Net
import com.brarato.net.NetErrorHandler
import java.util.Locale
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MixPush private constructor() :
    GetRegisterIdCallback(), MixPushLogger {

    companion object {
        private val instance: MixPush by lazy { MixPush() }

        fun init(app: Application) {
            instance.init(app)
        }

        fun register(context: Context) {
            instance.register(context)
        }
    }

    private fun init(app: Application) {
        //监听推送消息和通知消息，并处理相关点击事件
        MixPushClient.getInstance().setPushReceiver(PushReceiver())
        MixPushClient.getInstance().register(app)
    }

    private fun register(context: Context) {
        MixPushClient.getInstance().getRegisterId(context, this)
    }

    /**
     * Without a platform or a register ID nothing is uploaded; otherwise a new MainScope coroutine
     * sends rgId, jpushSourceType 1 and the brand, with NetErrorHandler in its context.
     */
    override fun callback(mixPushPlatform: MixPushPlatform?) {
        val registerId = mixPushPlatform?.regId ?: return
        MainScope().launch(NetErrorHandler) {
            val it = Net.jsonRetrofit.create(MessageApi::class.java)
            // Locale.ROOT keeps the upper-casing independent of the device locale, so "xiaomi"
            // becomes "XIAOMI".
            val brand = Build.BRAND.toUpperCase(Locale.ROOT)
            val params = hashMapOf<String, Any>(
                "rgId" to registerId,
                "jpushSourceType" to 1,
                "brand" to brand
            )
            it.registerPushId(params)
        }
    }

    override fun log(tag: String?, content: String?, throwable: Throwable?) {
        // A null content is logged as the text "null".
        Log.i(tag, content.toString())
        throwable?.printStackTrace()
    }

    override fun log(tag: String?, content: String?) {
        Log.i(tag, content.toString())
    }
}
