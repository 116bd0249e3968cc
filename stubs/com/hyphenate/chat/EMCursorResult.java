// Stand-in for com.hyphenate.chat.EMCursorResult (EaseMob IM SDK): one page of results.
package com.hyphenate.chat;

import java.util.List;

public class EMCursorResult<T> {
    private final List<T> data;

    EMCursorResult(List<T> data) {
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }
}
