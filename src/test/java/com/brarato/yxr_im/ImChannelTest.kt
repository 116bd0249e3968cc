/*
 * Plays the Dart side of the IM plugin's chat and conversation channels against EMClient. call
 * sends a method as Dart would, waits for the reply and returns its result; sent picks out what
 * the native side sent back on a channel, by method name. Before each test the client is logged
 * out and its current user set to landlord_2. The first getAllConversations call happens before
 * any incoming message, because it starts the listening that turns received messages into
 * didReceive and updateList events.
 */
package com.brarato.yxr_im

import com.brarato.flutter.g_faraday.Faraday
import com.brarato.idleUntil
import com.brarato.consentGiven
import com.hyphenate.chat.EMClient
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The IM chat and conversation list channels, played from the Dart side.
 */
@RunWith(RobolectricTestRunner::class)
class ImChannelTest {

    private val dart: DartExecutor get() = Faraday.engine.dartExecutor

    @Before
    fun signedInToIm() {
        consentGiven()
        EMClient.getInstance().logout(true)
        EMClient.getInstance().currentUser = "landlord_2"
    }

    /**
     * reply.result is read only after isReplied holds, so the returned value is the real answer
     * and not an unset result.
     */
    private fun call(channel: String, method: String, args: Any?): Any? {
        val reply = dart.callFromDart(channel, method, args)
        idleUntil { reply.isReplied }
        return reply.result
    }

    /**
     * Every matching message is returned, so single() in the tests also checks that an event was
     * sent exactly once.
     */
    private fun sent(channel: String, method: String) = dart.sentOn(channel).filter { it.method == method }

    @Test
    fun aConversationOpensWithItsFirstPageAndASentMessageTurnsSent() {
        // The list channel's first call starts listening for incoming messages.
        assertEquals(emptyList<Any>(), call(YxrImPlugin.CONVERSATION_CHANNEL, "getAllConversations", null))
        EMClient.getInstance().chatManager().receiveTextMessage("tenant_7", "空调坏了")
        idleUntil { sent(YxrImPlugin.CHAT_CHANNEL, "didReceive").isNotEmpty() }
        val received = sent(YxrImPlugin.CHAT_CHANNEL, "didReceive").single().arguments as List<*>
        // didReceive carries a list with one message map, whose body text is the text that was
        // received.
        assertEquals("空调坏了", ((received.single() as Map<*, *>)["body"] as Map<*, *>)["text"])

        val conversation = call(YxrImPlugin.CHAT_CHANNEL, "start", hashMapOf("conversationId" to "tenant_7")) as Map<*, *>
        assertEquals("tenant_7", conversation["id"])
        // Starting the chat marks it read: the unread count is 0, and readAll with the
        // conversation id is sent on the list channel.
        assertEquals(0, conversation["unreadMessagesCount"])
        assertEquals("tenant_7", sent(YxrImPlugin.CONVERSATION_CHANNEL, "readAll").single().arguments)
        idleUntil { sent(YxrImPlugin.CHAT_CHANNEL, "loadData").isNotEmpty() }
        val page = sent(YxrImPlugin.CHAT_CHANNEL, "loadData").single().arguments as Map<*, *>
        // The first page holds only the one received message.
        assertEquals(1, (page["data"] as List<*>).size)

        val message = hashMapOf<String, Any?>(
            "type" to 1, "conversationId" to "tenant_7", "to" to "tenant_7", "direction" to 0, "uuid" to "dart-1",
            "body" to hashMapOf<String, Any?>("text" to "马上安排师傅")
        )
        val sending = call(YxrImPlugin.CHAT_CHANNEL, "send", message) as Map<*, *>
        // The immediate reply has status 0. The later messageStatusDidChange carries status 2 with
        // the same uuid, dart-1, so Dart can match the update to the message it made. from is the
        // current user set before the test.
        assertEquals(0, sending["status"])
        idleUntil { sent(YxrImPlugin.CHAT_CHANNEL, "messageStatusDidChange").isNotEmpty() }
        val done = sent(YxrImPlugin.CHAT_CHANNEL, "messageStatusDidChange").single().arguments as Map<*, *>
        assertEquals("dart-1", done["uuid"])
        assertEquals(2, done["status"])
        assertEquals("landlord_2", done["from"])

        // The list shows the sent message as the conversation's latest.
        val list = call(YxrImPlugin.CONVERSATION_CHANNEL, "getAllConversations", null) as List<*>
        val latest = (list.single() as Map<*, *>)["latestMessage"] as Map<*, *>
        assertEquals("马上安排师傅", (latest["body"] as Map<*, *>)["text"])
    }

    @Test
    fun theConversationListMarksReadAndDeletes() {
        call(YxrImPlugin.CONVERSATION_CHANNEL, "getAllConversations", null)
        EMClient.getInstance().chatManager().receiveTextMessage("tenant_7", "水表读数")
        EMClient.getInstance().chatManager().receiveTextMessage("tenant_8", "续租")
        // One updateList arrives per incoming message; the last one lists both conversations with
        // one unread message each.
        idleUntil { sent(YxrImPlugin.CONVERSATION_CHANNEL, "updateList").size == 2 }
        val updated = sent(YxrImPlugin.CONVERSATION_CHANNEL, "updateList").last().arguments as List<*>
        assertEquals(listOf(1, 1), updated.map { (it as Map<*, *>)["unreadMessagesCount"] })

        assertEquals(true, call(YxrImPlugin.CONVERSATION_CHANNEL, "markConversationAsRead", hashMapOf("conversationIds" to listOf("tenant_7"))))
        val afterRead = call(YxrImPlugin.CONVERSATION_CHANNEL, "getAllConversations", null) as List<*>
        // Only tenant_7's count drops to 0; tenant_8 keeps 1.
        assertEquals(mapOf("tenant_7" to 0, "tenant_8" to 1), afterRead.associate { (it as Map<*, *>)["id"] to it["unreadMessagesCount"] })

        assertEquals(true, call(YxrImPlugin.CONVERSATION_CHANNEL, "deleteConversation", hashMapOf("conversationId" to "tenant_8", "isDeleteMessages" to true)))
        // Deleting sends a third updateList without tenant_8, and the client's own conversation
        // map loses it too.
        idleUntil { sent(YxrImPlugin.CONVERSATION_CHANNEL, "updateList").size == 3 }
        val afterDelete = sent(YxrImPlugin.CONVERSATION_CHANNEL, "updateList").last().arguments as List<*>
        assertEquals(listOf("tenant_7"), afterDelete.map { (it as Map<*, *>)["id"] })
        assertTrue(EMClient.getInstance().chatManager().getAllConversations().keys == setOf("tenant_7"))
    }
}
