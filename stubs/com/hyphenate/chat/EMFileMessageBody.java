// Stand-in for com.hyphenate.chat.EMFileMessageBody (EaseMob IM SDK): a body backed by a local file.
// There is no IM server, so there is no remote copy: the remote URL is empty, and a body counts as
// downloaded when its local file exists.
package com.hyphenate.chat;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {
    public enum EMDownloadStatus { DOWNLOADING, SUCCESSED, FAILED, PENDING }

    private final String localUrl;
    EMFileMessageBody(String localUrl) {
        this.localUrl = localUrl;
    }

    public String displayName() {
        return localUrl == null ? "" : new File(localUrl).getName();
    }

    public EMDownloadStatus downloadStatus() {
        return localUrl != null && new File(localUrl).isFile() ? EMDownloadStatus.SUCCESSED : EMDownloadStatus.PENDING;
    }

    public String getLocalUrl() {
        return localUrl == null ? "" : localUrl;
    }

    public String getRemoteUrl() {
        return "";
    }
}
