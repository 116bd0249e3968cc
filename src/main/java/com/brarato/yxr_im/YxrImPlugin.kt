package com.brarato.yxr_im

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * The IM plugin: the chat channel and the conversation list channel on the Flutter engine, each
 * handled by its wrapper. Every wrapper posts its work and its calls to Dart on [handler].
 */
object YxrImPlugin {
    const val CHAT_CHANNEL = "yxr_im/chat_manager"
    const val CONVERSATION_CHANNEL = "yxr_im/conversation_manager"

    val handler = Handler(Looper.getMainLooper())

    fun register(context: Context, messenger: BinaryMessenger) {
        val chatChannel = MethodChannel(messenger, CHAT_CHANNEL)
        val listChannel = MethodChannel(messenger, CONVERSATION_CHANNEL)
        chatChannel.setMethodCallHandler(EMChatManagerWrapper(context, chatChannel, listChannel))
        listChannel.setMethodCallHandler(EMConversationWrapper(context, listChannel, chatChannel))
    }
}
