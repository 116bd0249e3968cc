// Stand-in for com.hyphenate.chat.adapter.message.EMACmdMessageBody (EaseMob IM SDK, internal layer).
package com.hyphenate.chat.adapter.message;

public class EMACmdMessageBody extends EMAMessageBody {
    private final String action;
    private boolean deliverOnlineOnly;

    public EMACmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }

    public void deliverOnlineOnly(boolean deliverOnlineOnly) {
        this.deliverOnlineOnly = deliverOnlineOnly;
    }

    public boolean isDeliverOnlineOnly() {
        return deliverOnlineOnly;
    }
}
