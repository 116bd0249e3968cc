/*
 * Sets up the process-wide application object. During attachBaseContext it enables multidex and
 * stops the finalizer watchdog through reflection. In onCreate it publishes the singleton,
 * registers lifecycle callbacks, gives each process its own WebView data directory, and sets up
 * LitePal, crash reporting and a global RxJava error handler. Push and the Flutter engine with its
 * platform channels start only when the first-entry flag is false, and initLater repeats that
 * check every time it is called.
 */
package com.brarato

import android.app.Application
import android.content.Context
import android.os.Build
import android.webkit.WebView
import androidx.multidex.MultiDex
import com.tencent.bugly.crashreport.CrashReport
import com.brarato.base.cache.Configs
import com.brarato.base.context.AppProvider
import com.brarato.base.context.CTX
import com.brarato.common.BuglyRegister
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.push.MixPush
import com.brarato.yxr_im.YxrImPlugin
import faraday.FlutterNavigator
import faraday.bridge.CommonHandler
import faraday.bridge.DataChannel
import faraday.bridge.FaradayNet
import faraday.bridge.MediaChannel
import io.reactivex.plugins.RxJavaPlugins
import io.sentry.Sentry
import org.litepal.LitePal
import kotlin.properties.Delegates

class App : AppProvider() {

    companion object {
        /**
         * Reading this before onCreate assigns it throws IllegalStateException, because
         * Delegates.notNull has no default.
         */
        var instance: App by Delegates.notNull()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before any other startup work, so classes from secondary dex files can be loaded
        // during onCreate.
        MultiDex.install(this)
        fixTimeoutExceptions()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(CTX)
        setWebViewDirSuffix()
        LitePal.initialize(this)
        BuglyRegister().init(this)
        setRxJavaErrorHandler()
        Sentry.init("https://SENTRY_PUBLIC_KEY@sentry.example/11")
        initLater()
    }

    fun initLater() {
        if (!Configs.isFirstEnter) {
            MixPush.init(this)
            initFaraday()
        }
    }

    private fun initFaraday() {
        // The engine is started first because all three registrations below use
        // Faraday.engine.dartExecutor.
        Faraday.startFlutterEngine(
            this,
            FlutterNavigator(),
            FaradayNet(),
            CommonHandler()
        )
        MediaChannel.register(Faraday.engine.dartExecutor)
        DataChannel().register(Faraday.engine.dartExecutor)
        YxrImPlugin.register(this, Faraday.engine.dartExecutor)
    }


    private fun setRxJavaErrorHandler() {
        // RxJava sends errors here when it cannot deliver them to a subscriber. Reporting them to
        // Bugly and Sentry without rethrowing replaces RxJava's default handling, which would pass
        // them to the thread's uncaught handler.
        RxJavaPlugins.setErrorHandler {
            CrashReport.postCatchedException(it)
            Sentry.capture(it)
        }
    }

    private fun fixTimeoutExceptions() {
        try {
            // Stop the finalizer watchdog so slow finalizers don't kill the process with a TimeoutException
            val clazz =
                Class.forName("java.lang.Daemons\$FinalizerWatchdogDaemon")
            // stop is declared on the superclass, so it is looked up there. It is then invoked on
            // the static INSTANCE, read with a null receiver. If any class or member is absent on
            // this runtime, the error is only printed.
            clazz.superclass!!
                .getDeclaredMethod("stop")
                .apply { isAccessible = true }
                .invoke(
                    clazz.getDeclaredField("INSTANCE").apply {
                        isAccessible = true
                    }.get(null)
                )
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private fun setWebViewDirSuffix() {
        // 安卓9.0以上 解决同一个app不同进程间使用webView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android 9 and later, WebView refuses to share one data directory between
            // processes, so the process name is used as the suffix.
            WebView.setDataDirectorySuffix(getProcessName())
        }
    }
}
