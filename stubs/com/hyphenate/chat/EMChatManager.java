// Stand-in for com.hyphenate.chat.EMChatManager (EaseMob IM SDK): no IM server; conversations and
// messages live in memory. sendMessage stores the message, marks it SUCCESS, calls its status
// callback and tells the listeners (onMessageChanged). A test delivers an incoming message with
// receiveMessage(EMMessage) or receiveTextMessage(from, text): it is stored unread and the listeners
// get onMessageReceived.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.adapter.message.EMAMessage;
import com.hyphenate.chat.adapter.message.EMATextMessageBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    public void sendMessage(EMMessage message) {
        String id = message.conversationId() != null ? message.conversationId() : message.getTo();
        getConversation(id, EMConversation.EMConversationType.Chat, true).add(message);
        message.setStatus(EMMessage.Status.SUCCESS);
        EMCallBack callback = message.getMessageStatusCallback();
        if (callback != null) {
            callback.onSuccess();
        }
        for (EMMessageListener listener : listeners) {
            listener.onMessageChanged(message, EMMessage.Status.SUCCESS);
        }
    }

    /** Marks the received message as acknowledged read. */
    public void ackMessageRead(String to, String msgId) {
        EMMessage message = findMessage(to, msgId);
        if (message != null) {
            message.setAcked(true);
        }
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        synchronized (conversations) {
            EMConversation conversation = conversations.get(id);
            if (conversation == null && createIfNotExists && id != null) {
                conversation = new EMConversation(id, type);
                conversations.put(id, conversation);
            }
            return conversation;
        }
    }

    /** The "server" history is the same memory: the page before startMsgId (see EMConversation.loadMoreMsgFromDB). */
    public void asyncFetchHistoryMessage(String conversationId, EMConversation.EMConversationType type, int pageSize,
                                         String startMsgId, EMValueCallBack<EMCursorResult<EMMessage>> callback) {
        EMConversation conversation = getConversation(conversationId, type, false);
        List<EMMessage> page = conversation == null
                ? new ArrayList<EMMessage>() : conversation.loadMoreMsgFromDB(startMsgId, pageSize);
        callback.onSuccess(new EMCursorResult<>(page));
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    /** A snapshot of the conversations by id. */
    public Map<String, EMConversation> getAllConversations() {
        synchronized (conversations) {
            return new LinkedHashMap<>(conversations);
        }
    }

    public boolean deleteConversation(String id, boolean deleteMessages) {
        synchronized (conversations) {
            return conversations.remove(id) != null;
        }
    }

    /** Test entry: an incoming message arrives (stored unread, listeners get onMessageReceived). */
    public void receiveMessage(EMMessage message) {
        String id = message.conversationId() != null ? message.conversationId() : message.getFrom();
        message.setDirection(EMMessage.Direct.RECEIVE);
        message.setStatus(EMMessage.Status.SUCCESS);
        message.setUnread(true);
        getConversation(id, EMConversation.EMConversationType.Chat, true).add(message);
        List<EMMessage> list = Collections.singletonList(message);
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(new ArrayList<>(list));
        }
    }

    /** Test entry: a text message from `from` to the current user arrives in conversation `from`. */
    public EMMessage receiveTextMessage(String from, String text) {
        EMAMessage ema = EMAMessage.createSendMessage(from, EMClient.getInstance().getCurrentUser(),
                new EMATextMessageBody(text), EMMessage.ChatType.Chat.ordinal());
        ema.setConversationId(from);
        EMMessage message = new EMMessage(ema);
        receiveMessage(message);
        return message;
    }

    void clear() {
        synchronized (conversations) {
            conversations.clear();
        }
    }

    private EMMessage findMessage(String conversationId, String msgId) {
        EMConversation conversation = getConversation(conversationId, EMConversation.EMConversationType.Chat, false);
        EMMessage message = conversation == null ? null : conversation.find(msgId);
        if (message != null) {
            return message;
        }
        for (EMConversation c : getAllConversations().values()) {
            message = c.find(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }
}
