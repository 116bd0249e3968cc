// Stand-in for com.hyphenate.chat.EMTextMessageBody (EaseMob IM SDK).
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    /**
     * Package-private, unlike the SDK's public constructor.
     */
    EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
