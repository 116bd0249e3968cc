/*
 * Starts Bugly crash reporting for the given context, with debug mode off.
 */
package com.brarato.common

import android.content.Context
import com.tencent.bugly.crashreport.CrashReport

class BuglyRegister {
    fun init(context: Context) {
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false)
    }
}
