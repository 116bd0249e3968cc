// Stand-in for com.hyphenate.chat.EMMessage (EaseMob IM SDK): one message kept in memory, built from
// the internal EMAMessage; getBody() gives the EM*MessageBody matching its EMA body.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.adapter.message.EMAMessage;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD, CUSTOM }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    public enum Direct { SEND, RECEIVE }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    private final EMAMessage emaObject;
    private final EMMessageBody body;
    private final long localTime = System.currentTimeMillis();
    private final Map<String, Object> ext = new HashMap<>();
    private volatile Status status = Status.CREATE;
    private volatile Direct direction = Direct.SEND;
    private EMCallBack messageStatusCallback;
    private volatile boolean acked;
    private volatile boolean delivered;
    private volatile boolean unread;

    public EMMessage(EMAMessage message) {
        this.emaObject = message;
        this.body = EMMessageBody.of(message.body());
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Status status() {
        return status;
    }

    public EMCallBack getMessageStatusCallback() {
        return messageStatusCallback;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.messageStatusCallback = callback;
    }

    public Direct getDirection() {
        return direction;
    }

    public void setDirection(Direct direction) {
        this.direction = direction;
    }

    public Direct direct() {
        return direction;
    }

    public Map<String, Object> ext() {
        return ext;
    }

    public String conversationId() {
        return emaObject.getConversationId();
    }

    /**
     * Any other body kind, or none, reports TXT here, while the SDK reports the message's own
     * type.
     */
    public Type getType() {
        if (body instanceof EMImageMessageBody) return Type.IMAGE;
        if (body instanceof EMVoiceMessageBody) return Type.VOICE;
        if (body instanceof EMCmdMessageBody) return Type.CMD;
        if (body instanceof EMCustomMessageBody) return Type.CUSTOM;
        return Type.TXT;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public ChatType getChatType() {
        int i = emaObject.chatType();
        return i >= 0 && i < ChatType.values().length ? ChatType.values()[i] : ChatType.Chat;
    }

    public boolean isAcked() {
        return acked;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public boolean isUnread() {
        return unread;
    }

    public String getFrom() {
        return emaObject.from();
    }

    public String getTo() {
        return emaObject.to();
    }

    public String getMsgId() {
        return emaObject.msgId();
    }

    public long getMsgTime() {
        return emaObject.msgTime();
    }

    public long localTime() {
        return localTime;
    }

    void setAcked(boolean acked) {
        this.acked = acked;
    }

    void setUnread(boolean unread) {
        this.unread = unread;
    }

    @Override
    public String toString() {
        return "EMMessage{" + getMsgId() + ", " + getType() + ", " + getFrom() + " -> " + getTo()
                + ", conversation " + conversationId() + ", " + status + "}";
    }
}
