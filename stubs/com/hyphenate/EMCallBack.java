// Stand-in for com.hyphenate.EMCallBack (EaseMob IM SDK).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
