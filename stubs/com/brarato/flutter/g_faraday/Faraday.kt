// Stand-in for com.brarato.flutter.g_faraday.Faraday, the Android side of the g_faraday Flutter plugin
// (small working replacement, called members only). It keeps the navigator, net handler and common
// handler, creates the (stand-in) FlutterEngine and registers them on its DartExecutor under the
// channel names below, and tracks the current activity.
package com.brarato.flutter.g_faraday

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.brarato.flutter.g_faraday.channels.NavigationChannel
import com.brarato.flutter.g_faraday.channels.NetChannel
import com.brarato.flutter.g_faraday.channels.NetHandler
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference

object Faraday {
    /** Dart -> native navigation: "push" {name, arguments, isFlutterRoute}, "pop" result, "enableSwipeBack" Boolean. */
    const val NAVIGATION_CHANNEL = "g_faraday"
    /** Dart -> native HTTP: "request" {method, url, params, headers}; the reply is what NetHandler completes with. */
    const val NET_CHANNEL = "g_faraday/net"
    /** Dart -> native: the common handler given to startFlutterEngine. */
    const val COMMON_CHANNEL = "g_faraday/common"
    /** Native -> Dart notifications (postNotification): method = notification name. */
    const val NOTIFICATION_CHANNEL = "g_faraday/notification"

    lateinit var engine: FlutterEngine
        private set

    private var application: Application? = null
    private var current: WeakReference<Activity>? = null

    @get:JvmName("currentActivityOrNull")
    val currentActivity: Activity?
        get() = current?.get()

    fun getCurrentActivity(): Activity? = current?.get()

    fun startFlutterEngine(
        app: Application,
        navigator: FaradayNavigator,
        netHandler: NetHandler,
        commonHandler: MethodChannel.MethodCallHandler
    ) {
        application?.unregisterActivityLifecycleCallbacks(tracker)
        application = app
        engine = FlutterEngine(app)
        val messenger = engine.dartExecutor
        MethodChannel(messenger, NAVIGATION_CHANNEL).setMethodCallHandler(NavigationChannel(app, navigator))
        MethodChannel(messenger, NET_CHANNEL).setMethodCallHandler(NetChannel(netHandler))
        MethodChannel(messenger, COMMON_CHANNEL).setMethodCallHandler(commonHandler)
        app.registerActivityLifecycleCallbacks(tracker)
    }

    /** Sends a notification to the Dart side; without a started engine there is no Dart side to tell. */
    internal fun notifyDart(name: String, arguments: Any?) {
        if (!::engine.isInitialized) return
        MethodChannel(engine.dartExecutor, NOTIFICATION_CHANNEL).invokeMethod(name, arguments)
    }

    private val tracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            current = WeakReference(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            current = WeakReference(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (current?.get() === activity) current = null
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }
}
