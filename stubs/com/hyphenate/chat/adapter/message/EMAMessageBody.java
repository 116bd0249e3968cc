// Stand-in for com.hyphenate.chat.adapter.message.EMAMessageBody (EaseMob IM SDK, internal layer): base of message bodies.
package com.hyphenate.chat.adapter.message;

public abstract class EMAMessageBody {
}
