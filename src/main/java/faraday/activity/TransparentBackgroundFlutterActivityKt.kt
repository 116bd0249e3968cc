/*
 * Opens a route in a non-opaque Flutter container with animations suppressed. It starts plainly,
 * or through pushForResult when a callback is given.
 */
@file:JvmName("TransparentBackgroundFlutterActivityKt")

package faraday.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.brarato.flutter.g_faraday.FaradayActivity
import faraday.bridge.FlutterRoute
import faraday.utils.pushForResult

/**
 * 默认无动画
 */
fun Context.pushFlutterDialog(
    route: FlutterRoute,
    callback: ((resultCode: Int, result: Intent?) -> Unit)? = null
) {
    val intent = FaradayActivity.SingleEngineIntentBuilder(
        route.routeName,
        route.routeArguments,
        TransparentBackgroundFlutterActivity::class.java,
        false,
        0
    ).build(this)
    if (callback == null) {
        startActivity(intent)
    } else {
        pushForResult(intent, callback)
    }
    // Only an Activity can override its transition. Zero for both arguments disables the enter and
    // exit animations.
    if (this is Activity) {
        overridePendingTransition(0, 0)
    }
}
