// Stand-in for com.hyphenate.EMValueCallBack (EaseMob IM SDK).
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
