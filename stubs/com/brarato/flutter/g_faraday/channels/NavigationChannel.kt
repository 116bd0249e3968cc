// Part of the g_faraday plugin stand-in: the handler of Faraday.NAVIGATION_CHANNEL. A push from the
// Dart side goes through FaradayNavigator.create and starts the intent it returns.
//   "push"  {name: String, arguments: Serializable?, isFlutterRoute: Boolean} -> from a Flutter container,
//           the page's result extras as a map; otherwise true if a page started
//   "pop"   result (Serializable?)                                            -> null
//   "enableSwipeBack" Boolean                                                 -> null
package com.brarato.flutter.g_faraday.channels

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.flutter.g_faraday.FaradayActivity
import com.brarato.flutter.g_faraday.FaradayNavigator
import com.brarato.flutter.g_faraday.Options
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.Serializable

internal class NavigationChannel(
    private val app: Application,
    private val navigator: FaradayNavigator
) : MethodChannel.MethodCallHandler {

    private var requestCodes = 0x4600

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "push" -> {
                val name = call.argument<String>("name") ?: throw IllegalArgumentException("Invalid argument: name")
                val arguments = call.argument<Any?>("arguments") as? Serializable
                val isFlutterRoute = call.argument<Boolean>("isFlutterRoute") ?: false
                val intent = navigator.create(name, arguments, Options(isFlutterRoute))
                if (intent == null) {
                    result.success(false)
                    return
                }
                val from = Faraday.currentActivity
                if (from is FaradayActivity) {
                    // From a Flutter container the push waits for the page's result: its extras as a map
                    // (null when the page set no result).
                    val code = ++requestCodes
                    from.addResultListener { requestCode, resultCode, data ->
                        if (requestCode == code) {
                            val extras = data?.extras
                            result.success(if (resultCode == Activity.RESULT_OK && extras != null)
                                extras.keySet().associateWith { extras.get(it) } else null)
                        }
                    }
                    from.startActivityForResult(intent, code)
                    return
                }
                if (from != null) {
                    from.startActivity(intent)
                } else {
                    app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                result.success(true)
            }
            "pop" -> {
                navigator.pop(call.arguments as? Serializable)
                result.success(null)
            }
            "enableSwipeBack" -> {
                navigator.enableSwipeBack(call.arguments as? Boolean ?: false)
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }
}
