// Stand-in for com.hyphenate.chat.EMCustomMessageBody (EaseMob IM SDK).
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMCustomMessageBody extends EMMessageBody {
    private final String event;
    private final Map<String, Object> params;

    /**
     * Package-private here, unlike the SDK's public EMCustomMessageBody(event) constructor.
     */
    EMCustomMessageBody(String event, Map<String, Object> params) {
        this.event = event;
        this.params = params;
    }

    public String event() {
        return event;
    }

    public Map<String, Object> getParams() {
        return params == null ? new HashMap<>() : params;
    }
}
