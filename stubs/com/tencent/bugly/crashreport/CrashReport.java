// Stand-in for Tencent Bugly's CrashReport (an outside crash-report service, not rebuilt): nothing is
// uploaded; caught exceptions are kept in memory and logged, so a run or test can see what was reported.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CrashReport {
    private static final List<Throwable> REPORTED = new ArrayList<>();

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash reports are kept locally (app id " + appId + ")");
    }

    public static void postCatchedException(Throwable throwable) {
        synchronized (REPORTED) {
            REPORTED.add(throwable);
        }
        Log.e("CrashReport", "caught exception", throwable);
    }

    /** What was reported so far. */
    public static List<Throwable> reported() {
        synchronized (REPORTED) {
            return new ArrayList<>(REPORTED);
        }
    }
}
