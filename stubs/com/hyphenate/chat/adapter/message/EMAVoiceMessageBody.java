// Stand-in for com.hyphenate.chat.adapter.message.EMAVoiceMessageBody (EaseMob IM SDK, internal layer).
package com.hyphenate.chat.adapter.message;

public class EMAVoiceMessageBody extends EMAMessageBody {
    private final String localPath;
    private final int duration;
    private long fileLength;

    public EMAVoiceMessageBody(String localPath, int duration) {
        this.localPath = localPath;
        this.duration = duration;
    }

    public String localPath() {
        return localPath;
    }

    public int duration() {
        return duration;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }
}
