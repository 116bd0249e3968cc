/*
 * Answers conversation requests that arrive on a Flutter method channel and pushes chat SDK events
 * back to Dart. The first call of any method fetches the chat manager from EMClient and registers
 * one message listener. After that, listing, marking read and deleting each run inside post, as
 * does every outgoing invokeMethod. A new message sends a refreshed conversation list on channel
 * and the raw messages on chatChannel. Read receipts go to chatChannel one message at a time.
 */
package com.brarato.yxr_im

import android.content.Context
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMChatManager
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.hyphenate.util.EMLog
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.LinkedList

class EMConversationWrapper(
    private val context: Context, private val channel: MethodChannel,
    private val chatChannel: MethodChannel
) : MethodChannel.MethodCallHandler, EMWrapper {

    /**
     * Set lazily by onMethodCall. The null check there keeps init from registering a second
     * listener.
     */
    private var manager: EMChatManager? = null

    private fun init() {
        manager?.addMessageListener(object : EMMessageListener {
            override fun onMessageReceived(messages: MutableList<EMMessage>) {
                EMLog.e("onMessageReceived->>", messages.toString())
                // The updateList runnable is posted before the didReceive one, so the handler
                // delivers the refreshed list to Dart ahead of the new messages.
                callbackList()
                post {
                    chatChannel.invokeMethod("didReceive", messages.map { it.toMap() })
                }
            }

            override fun onCmdMessageReceived(messages: MutableList<EMMessage>) {
            }

            override fun onMessageRead(messages: MutableList<EMMessage>) {
                post {
                    messages.forEach {
                        chatChannel.invokeMethod("messageStatusDidChange", it.toMap())
                    }
                }
            }

            override fun onMessageDelivered(messages: MutableList<EMMessage>) {
            }

            override fun onMessageRecalled(messages: MutableList<EMMessage>) {
            }

            override fun onMessageChanged(message: EMMessage, change: Any) {
            }

        });
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (manager == null) {
            manager = EMClient.getInstance().chatManager()
            init()
        }

        when (call.method) {
            "getAllConversations" -> getAllConversations(result)
            "markConversationAsRead" -> markConversationAsRead(call, result)
            "deleteConversation" -> deleteConversation(call, result)
            else -> result.notImplemented()
        }
    }


    private fun getAllConversations(result: MethodChannel.Result) {
        post {
            result.success(conversationsDidUpdate())
        }
    }

    private fun callbackList() {
        post {
            channel.invokeMethod("updateList", conversationsDidUpdate())
        }
    }

    private fun conversationsDidUpdate(): LinkedList<Map<String, Any>> {
        val list = LinkedList<Map<String, Any>>();
        // Yields an empty list when the manager is unset or holds no conversations. Otherwise the
        // order follows the iteration of the map's values.
        manager?.allConversations?.values?.forEach {
            list.add(it.toMap())
        }
        return list
    }


    private fun deleteConversation(call: MethodCall, result: MethodChannel.Result) {
        post {
            val conversationId = call.argument<String>("conversationId")
            val deleteMsg = call.argument<Boolean>("isDeleteMessages") ?: return@post
            // A null manager counts as a failed delete. The list is re-sent to Dart only after a
            // successful delete, and the boolean goes back either way.
            val success = manager?.deleteConversation(conversationId, deleteMsg) ?: false
            if (success) {
                callbackList()
            }
            result.success(success)
        }
    }

    private fun markConversationAsRead(call: MethodCall, result: MethodChannel.Result) {
        post {
            // A null conversation is skipped. The reply is true no matter how many of the ids were
            // found.
            val conversationIds = call.argument<List<String>>("conversationIds") ?: return@post
            for (conversationId in conversationIds) {
                val conversation = manager?.getConversation(
                    conversationId,
                    EMConversation.EMConversationType.Chat,
                    false
                ) ?: continue
                conversation.markAllMessagesAsRead()
            }
            result.success(true)
        }
    }
}
