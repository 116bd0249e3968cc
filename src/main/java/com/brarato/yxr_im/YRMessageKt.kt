/*
 * Converts SDK enums, conversations, messages and message bodies into plain maps and integers for
 * the Flutter side. A conversation map embeds its latest message's map, and a message map embeds
 * its body's map, so one EMConversation.toMap call walks all three levels. Null ids and addresses
 * become empty strings, and enum values become integer codes, either fixed here or taken from
 * ordinal.
 */
@file:JvmName("YRMessageKt")

package com.brarato.yxr_im

import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMMessageBody
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.chat.EMVoiceMessageBody

/**
 * These codes match the type numbers that EMMessageBody.toMap writes for text (1), image (2),
 * voice (5), cmd (7) and custom (8) bodies.
 */
val EMMessage.Type.rawValue: Int
    get() {
        return when (this) {
            EMMessage.Type.TXT -> 1
            EMMessage.Type.IMAGE -> 2
            EMMessage.Type.VIDEO -> 3
            EMMessage.Type.LOCATION -> 4
            EMMessage.Type.VOICE -> 5
            EMMessage.Type.FILE -> 6
            EMMessage.Type.CMD -> 7
            EMMessage.Type.CUSTOM -> 8
        }
    }

/**
 * Status uses the fixed codes listed here, while chatType and direction use their enum ordinals.
 */
val EMMessage.Status.rawValue: Int
    get() {
        return when (this) {
            EMMessage.Status.INPROGRESS -> 0
            EMMessage.Status.CREATE -> 1
            EMMessage.Status.SUCCESS -> 2
            EMMessage.Status.FAIL -> 3
        }
    }

fun EMConversation.toMap(): HashMap<String, Any> {
    val map = HashMap<String,Any>();
    map["id"] = this.conversationId() ?: ""
    map["type"] = type.ordinal;
    map["ext"] = HashMap<String, Any>()
    map["unreadMessagesCount"] = this.unreadMsgCount
    // Consumers get either a message map or an empty string when lastMessage is null.
    map["latestMessage"] = lastMessage?.toMap() ?: ""
    return map
}

fun EMMessage.toMap(): HashMap<String ,Any>{
    val map = HashMap<String, Any>();
    map["ext"] = ext() ?: HashMap<String,Any>()
    map["conversationId"] = conversationId() ?: ""
    map["type"] = type.rawValue
    map["acked"] = isAcked
    map["body"] = body.toMap()
    map["chatType"] = chatType.ordinal
    map["delivered"] = isDelivered
    map["direction"] = direct().ordinal
    map["from"] = from ?: ""
    // Both timestamps are sent as decimal strings of their Long values.
    map["localTime"] = localTime().toString()
    map["msgId"] = msgId ?: ""
    map["msgTime"] = msgTime.toString()
    map["status"] = status().rawValue
    map["to"] = to ?: ""
    map["unread"] = isUnread
    return map
}

fun EMMessage.directionValue(): Int {
    // SEND maps to 0 and every other direction maps to 1.
    return if (direct() == EMMessage.Direct.SEND) 0 else 1
}

fun EMMessageBody.toMap(): HashMap<String, Any> {
    val map = HashMap<String, Any>()
    if (this is EMTextMessageBody) {
        map["type"] = 1
        map["text"] = this.message
    } else if (this is EMImageMessageBody) {
        map["type"] = 2
        map["displayName"] = this.displayName()
        map["downloadStatus"] = this.downloadStatus().ordinal
        map["localUrl"] = this.localUrl
        map["remoteUrl"] = this.remoteUrl
        map["height"] = this.height
        map["width"] = this.width
        map["thumbnailLocalPath"] = this.thumbnailLocalPath()
        map["thumbnailUrl"] = this.thumbnailUrl
    } else if (this is EMVoiceMessageBody) {
        map["type"] = 5
        map["displayName"] = this.displayName()
        map["downloadStatus"] = this.downloadStatus().ordinal
        map["localUrl"] = this.localUrl
        map["remoteUrl"] = this.remoteUrl
        map["voiceDuration"] = this.length
    } else if (this is EMCmdMessageBody) {
        // 透传消息
        map["type"] = 7
        map["action"] = this.action()
        map["deliverOnlineOnly"] = this.isDeliverOnlineOnly
    } else if (this is EMCustomMessageBody) {
        map["type"] = 8
        map["event"] = this.event()
        // Custom params travel under the body map's ext key, separate from the message-level ext.
        map["ext"] = this.params
    }else {
        // Video, location, file and any other body class fall through to type 99 with an error
        // message.
        map["type"] = 99
        map["errorMsg"] = "不支持的消息类型"
    }
    return map
}
