// Stand-in for com.hyphenate.chat.EMCmdMessageBody (EaseMob IM SDK).
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
    private final String action;
    private final boolean deliverOnlineOnly;

    /**
     * Package-private and read-only here, unlike the SDK's public EMCmdMessageBody(action)
     * constructor.
     */
    EMCmdMessageBody(String action, boolean deliverOnlineOnly) {
        this.action = action;
        this.deliverOnlineOnly = deliverOnlineOnly;
    }

    public String action() {
        return action;
    }

    public boolean isDeliverOnlineOnly() {
        return deliverOnlineOnly;
    }
}
