// Stand-in for com.qiniu.android.storage.UpProgressHandler (Qiniu upload SDK).
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
