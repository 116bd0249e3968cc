// Stand-in for com.qiniu.android.storage.UpCancellationSignal (Qiniu upload SDK).
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
