// Stand-in for com.hyphenate.chat.adapter.message.EMACustomMessageBody (EaseMob IM SDK, internal layer).
package com.hyphenate.chat.adapter.message;

import java.util.Map;

public class EMACustomMessageBody extends EMAMessageBody {
    private final String event;
    private Map<String, Object> params;

    public EMACustomMessageBody(String event) {
        this.event = event;
    }

    public String event() {
        return event;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
