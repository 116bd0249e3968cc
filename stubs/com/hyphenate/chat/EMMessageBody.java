// Stand-in for com.hyphenate.chat.EMMessageBody (EaseMob IM SDK): base of the read-only message bodies.
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.message.EMACmdMessageBody;
import com.hyphenate.chat.adapter.message.EMACustomMessageBody;
import com.hyphenate.chat.adapter.message.EMAImageMessageBody;
import com.hyphenate.chat.adapter.message.EMAMessageBody;
import com.hyphenate.chat.adapter.message.EMATextMessageBody;
import com.hyphenate.chat.adapter.message.EMAVoiceMessageBody;

public abstract class EMMessageBody {

    /** The body matching an internal body (null for none). */
    static EMMessageBody of(EMAMessageBody body) {
        if (body instanceof EMATextMessageBody) {
            return new EMTextMessageBody(((EMATextMessageBody) body).text());
        }
        if (body instanceof EMAImageMessageBody) {
            EMAImageMessageBody b = (EMAImageMessageBody) body;
            return new EMImageMessageBody(b.localPath(), b.thumbnailLocalPath());
        }
        if (body instanceof EMAVoiceMessageBody) {
            EMAVoiceMessageBody b = (EMAVoiceMessageBody) body;
            return new EMVoiceMessageBody(b.localPath(), b.duration());
        }
        if (body instanceof EMACmdMessageBody) {
            EMACmdMessageBody b = (EMACmdMessageBody) body;
            return new EMCmdMessageBody(b.action(), b.isDeliverOnlineOnly());
        }
        if (body instanceof EMACustomMessageBody) {
            EMACustomMessageBody b = (EMACustomMessageBody) body;
            return new EMCustomMessageBody(b.event(), b.getParams());
        }
        // Other internal body kinds, such as location, video or plain file bodies, give null here,
        // where the SDK has a body class for each.
        return null;
    }
}
