// Stand-in for com.hyphenate.util.EMLog (EaseMob IM SDK): writes to android.util.Log.
package com.hyphenate.util;

import android.util.Log;

public final class EMLog {
    private EMLog() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
