// Stand-in for com.hyphenate.chat.adapter.message.EMAMessage (EaseMob IM SDK, internal layer): the
// data of one message; com.hyphenate.chat.EMMessage wraps it.
package com.hyphenate.chat.adapter.message;

import java.util.UUID;

public class EMAMessage {
    private final String msgId;
    private final String from;
    private final String to;
    private final EMAMessageBody body;
    private final int chatType;
    private final long msgTime;
    private String conversationId;

    private EMAMessage(String from, String to, EMAMessageBody body, int chatType) {
        this.msgId = UUID.randomUUID().toString();
        this.from = from;
        this.to = to;
        this.body = body;
        this.chatType = chatType;
        this.msgTime = System.currentTimeMillis();
        this.conversationId = to;
    }

    public static EMAMessage createSendMessage(String from, String to, EMAMessageBody body, int chatType) {
        return new EMAMessage(from, to, body, chatType);
    }

    public String msgId() {
        return msgId;
    }

    public String from() {
        return from;
    }

    public String to() {
        return to;
    }

    public EMAMessageBody body() {
        return body;
    }

    public int chatType() {
        return chatType;
    }

    public long msgTime() {
        return msgTime;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }
}
