// Stand-in for com.hyphenate.chat.EMVoiceMessageBody (EaseMob IM SDK).
package com.hyphenate.chat;

public class EMVoiceMessageBody extends EMFileMessageBody {
    private final int length;

    EMVoiceMessageBody(String localUrl, int length) {
        super(localUrl);
        this.length = length;
    }

    /** Duration in seconds. */
    public int getLength() {
        return length;
    }
}
