/*
 * Bridges a Flutter method channel to the Hyphenate chat manager, dispatching each incoming call
 * by name to send, resend, read-ack, conversation-open and paging handlers. Outgoing messages are
 * built from argument maps by mapToMessage, and their later status changes are pushed back over
 * channel as "messageStatusDidChange". Conversations opened by "start" are kept in
 * cacheConversations, which read and the local-history lookup depend on, so "start" must run for a
 * conversation before its read marks or database pages work. Message pages come from the local
 * database first and fall back to a server fetch, and are answered either through the call's
 * result or as a "loadData" push.
 */
package com.brarato.yxr_im

import android.content.Context

import com.hyphenate.EMCallBack
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMChatManager
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMCursorResult
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.adapter.message.EMACmdMessageBody
import com.hyphenate.chat.adapter.message.EMACustomMessageBody
import com.hyphenate.chat.adapter.message.EMAImageMessageBody
import com.hyphenate.chat.adapter.message.EMAMessage
import com.hyphenate.chat.adapter.message.EMAMessageBody
import com.hyphenate.chat.adapter.message.EMATextMessageBody
import com.hyphenate.chat.adapter.message.EMAVoiceMessageBody

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class EMChatManagerWrapper(
    private val context: Context, private val channel: MethodChannel, private val listChannel: MethodChannel
) : MethodChannel.MethodCallHandler, EMWrapper {

    /**
     * Fetched lazily on the first incoming call; start and loadMessages dereference it with !!, so
     * they rely on onMethodCall having set it.
     */
    private var manager: EMChatManager? = null
    /**
     * Holds only conversations opened through start, matched by conversationId; start skips an id
     * that is already present, so each id appears at most once.
     */
    private val cacheConversations = arrayListOf<EMConversation>()

    override fun post(runnable: Runnable) {
        super.post(runnable)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Assigned before dispatch so every handler below sees a manager.
        if (manager == null) {
            manager = EMClient.getInstance().chatManager()
        }
        when (call.method) {
            "reSend" -> reSend(call, result)
            "read" -> read(call, result)
            "send" -> send(call, result)
            "start" -> start(call, result)
            "loadMore" -> loadMore(call, result)
            else -> result.notImplemented()
        }
    }

    private fun send(call: MethodCall, result: MethodChannel.Result) {
        // When the arguments are not a map or no message can be built, this returns without
        // calling result.
        val map = call.arguments as? HashMap<String, Any?> ?: return
        val msg = mapToMessage(map) ?: return
        msg.status = EMMessage.Status.INPROGRESS
        // Text, image, voice and custom messages are answered at once with their in-progress
        // state; a command body gets no reply through result.
        if (msg.body !is EMCmdMessageBody) {
            result.success(msg.toMapData())
        }
        // The callback is attached before sendMessage so completion is reported; success and
        // failure both push the whole message, the failure adding its error text, while progress
        // is ignored.
        msg.messageStatusCallback =
            object : EMCallBack {
                override fun onSuccess() {
                    messageStatusDidChange(msg, null)
                }

                override fun onError(code: Int, error: String?) {
                    messageStatusDidChange(msg, error)
                }

                override fun onProgress(progress: Int, status: String?) {
                }
            }
        manager?.sendMessage(msg)
    }

    private fun reSend(call: MethodCall, result: MethodChannel.Result) {
        val map = call.arguments as? HashMap<String, Any?> ?: return
        val msg = mapToMessage(map) ?: return
        msg.status = EMMessage.Status.INPROGRESS
        // Instead of replying through result, reSend pushes the in-progress state over the channel
        // straight away.
        messageStatusDidChange(msg, null)
        msg.messageStatusCallback =
            object : EMCallBack {
                override fun onSuccess() {
                    messageStatusDidChange(msg, null)
                }

                override fun onError(code: Int, error: String?) {
                    messageStatusDidChange(msg, error)
                }

                override fun onProgress(progress: Int, status: String?) {
                }
            }
        manager?.sendMessage(msg)
    }

    private fun read(call: MethodCall, result: MethodChannel.Result) {
        val map = call.arguments as? HashMap<String, Any?> ?: return
        val msgId = map["msgId"] as? String
        val to = map["to"] as? String
        val conversationId = map["conversationId"] as? String
        // The read ack is sent whether or not the conversation is cached; the local mark below
        // only happens for conversations opened by start.
        manager?.ackMessageRead(to, msgId)
        val conversation = cacheConversations.firstOrNull { it.conversationId() == conversationId }
        conversation?.markMessageAsRead(msgId)
    }

    private fun loadMore(call: MethodCall, result: MethodChannel.Result) {
        val map = call.arguments as? HashMap<String, Any?> ?: return
        // count must arrive as an Int; a missing moreId becomes an empty string and is passed on
        // as the starting message id.
        val count = map["count"] as? Int ?: return
        val conversationId = map["conversationId"] as? String ?: return
        val moreId = map["moreId"] as? String
        loadMessages(conversationId, count, moreId?: "", result)
    }

    private fun messageStatusDidChange(aMessage: EMMessage, error: String?) {
        val msg = aMessage
        post {
            // YRMessage instances are serialized with toMapData and any other message with toMap.
            val map = if (msg is YRMessage) {
                msg.toMapData()
            } else {
                msg.toMap()
            }
            channel.invokeMethod("messageStatusDidChange", map)
        }
    }

    private fun start(call: MethodCall, result: MethodChannel.Result) {
        post {
            val conversationId = call.argument<String>("conversationId")
            // Passing true creates the conversation if it does not exist yet, so a conversation
            // with no history still returns an object.
            val conversation = manager!!.getConversation(conversationId, EMConversation.EMConversationType.Chat, true)
            if (!cacheConversations.map { it.conversationId() }.contains(conversation.conversationId())){
                cacheConversations.add(conversation)
            }
            // Marks everything read locally, then tells the list channel through "readAll" with
            // the same id.
            conversation.markAllMessagesAsRead();
            listChannel.invokeMethod("readAll", conversationId);
            // No result is passed, so this first page of 30 arrives as a "loadData" push, separate
            // from the conversation map returned below.
            loadMessages(conversation.conversationId()?: "")
            result.success(conversation.toMap())
        }
    }

    /**
     * For example, start calls this with count 30 and an empty messageId; if the database yields
     * messages they are delivered directly, otherwise the server is asked for count messages
     * starting from messageId.
     */
    private fun loadMessages(conversationId: String, count: Int = 30, messageId: String = "", result: MethodChannel.Result? = null) {
        //先查询本地数据库
        val dbMessages = loadDBMessages(messageId, conversationId, count)
        // A null list (conversation not cached) and an empty list both fall through to the server
        // fetch.
        if (!dbMessages.isNullOrEmpty()) {
            dealLoadMessages(dbMessages, true, count, result)
        } else {
            manager!!.asyncFetchHistoryMessage(
                conversationId,
                EMConversation.EMConversationType.Chat,
                count, messageId,
                object : EMValueCallBack<EMCursorResult<EMMessage>> {
                    override fun onSuccess(value: EMCursorResult<EMMessage>?) {
                        dealLoadMessages(value?.data, false, count, result)
                    }

                    override fun onError(error: Int, errorMsg: String?) {
                        // With a result the error code and text are returned; without one an empty
                        // page is pushed, whose hasMore is false unless count is 0.
                        if (result != null) {
                            post { result.error(error.toString(), errorMsg, null) }
                        } else {
                            dealLoadMessages(mutableListOf(), false, count)
                        }
                    }
                }
            )
        }
    }

    private fun loadDBMessages(messageId: String, conversationId: String, count: Int) : MutableList<EMMessage>? {
        // Yields null when the conversation was never opened by start.
        return cacheConversations.filter { conversationId == it.conversationId() }?.firstOrNull()?.loadMoreMsgFromDB(messageId, count)
    }


    private fun dealLoadMessages(messages: MutableList<EMMessage>?, fromDB: Boolean, count: Int, result: MethodChannel.Result? = null) {
        // A null server page produces neither a reply nor a push.
        if (messages == null) {
            return
        }
        post {
            val data = messages.map{
                it.toMap()
            }
            // A database page always reports more; a server page does so only when it is full,
            // e.g. 30 of 30 gives true and 12 of 30 gives false.
            val map = hashMapOf("data" to data, "hasMore" to (
                    fromDB ||
                    //数量等于总数的时候，返回true
                            messages.size == count))
            if (result != null) {
                result.success(map)
            } else {
                channel.invokeMethod("loadData", map)
            }

        }
    }

    private fun mapToMessage(messageData: HashMap<String, Any?>): YRMessage? {
        // The logged-in user is always the sender.
        val from = EMClient.getInstance().currentUser
        val type = messageData["type"] as? Int ?: return null
        val conversationId = messageData["conversationId"] as? String ?: return null
        val to = messageData["to"] as? String ?: return null
        val bodyMap = messageData["body"] as? HashMap<String, Any?> ?: return null
        var body: EMAMessageBody? = null
        // Codes 1, 2, 5, 7 and 8 build text, image, voice, command and custom bodies; any other
        // code leaves body null.
        when(type) {
            1 -> {
                val text = bodyMap["text"] as? String
                body = EMATextMessageBody(text)
            }
            2 -> {
                val path = bodyMap["localUrl"] as? String
                // The image's own local path doubles as its thumbnail path.
                val thumbnailLocalUrl = path
                body = EMAImageMessageBody(path, thumbnailLocalUrl)
                // fileLength is applied whenever it arrives as a number.
                val fileLength = (bodyMap["fileLength"] as? Number)?.toLong()
                if (fileLength != null) {
                    body.fileLength =
                        fileLength
                }
            }
            5 -> {
                // A missing duration becomes 0.
                val voiceDuration = bodyMap["voiceDuration"] as? Int
                val path = bodyMap["localUrl"] as? String
                body = EMAVoiceMessageBody(path, voiceDuration ?: 0)
                // Casting to Number accepts both Int and Long encodings arriving over the channel.
                val fileLength = (bodyMap["fileLength"] as? Number)?.toLong()
                if (fileLength != null) {
                    body.fileLength =
                        fileLength
                }
            }
            7 -> {
                val action = bodyMap["action"] as? String
                // Delivery to online users only defaults to false when the flag is absent.
                val isDeliverOnlineOnly = bodyMap["isDeliverOnlineOnly"] as? Boolean ?: false
                val emacmdMessageBody = EMACmdMessageBody(action)
                emacmdMessageBody.deliverOnlineOnly(isDeliverOnlineOnly)
                body = emacmdMessageBody
            }
            8 -> {
                val event = bodyMap["event"] as? String
                val ext = bodyMap["ext"] as? HashMap<String, Any>
                val emacustomMessageBody = EMACustomMessageBody(event)
                // params may be set to null when no ext map was sent.
                emacustomMessageBody.params = ext
                body = emacustomMessageBody
            }
        }
        var message = EMAMessage.createSendMessage(
            from, to, body, EMMessage.ChatType.Chat.ordinal
        )
        // An empty conversationId falls back to the recipient id.
        if (conversationId.isEmpty()) {
            message.conversationId = to
        } else {
            message.conversationId = conversationId
        }
        var msg : YRMessage? = null
        if (message != null) {
            msg = YRMessage(message)
            //消息方向
            val directionIndex = messageData["direction"] as? Int
            // Only a value equal to the SEND ordinal gives SEND; any other number, or none, gives
            // RECEIVE.
            val direction =
                if (directionIndex == EMMessage.Direct.SEND.ordinal) {
                    EMMessage.Direct.SEND
                } else {
                    EMMessage.Direct.RECEIVE
                }
            val uuid = messageData["uuid"] as? String

            msg.direction = direction

            // The uuid is copied as sent and may be null.
            msg.uuid = uuid
        }
        return msg
    }
}
