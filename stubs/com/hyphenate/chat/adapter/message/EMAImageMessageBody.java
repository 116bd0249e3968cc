// Stand-in for com.hyphenate.chat.adapter.message.EMAImageMessageBody (EaseMob IM SDK, internal layer).
package com.hyphenate.chat.adapter.message;

public class EMAImageMessageBody extends EMAMessageBody {
    private final String localPath;
    private final String thumbnailLocalPath;
    private long fileLength;

    public EMAImageMessageBody(String localPath, String thumbnailLocalPath) {
        this.localPath = localPath;
        this.thumbnailLocalPath = thumbnailLocalPath;
    }

    public String localPath() {
        return localPath;
    }

    public String thumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }
}
