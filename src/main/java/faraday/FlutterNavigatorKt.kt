/*
 * Extension functions that open Flutter pages through Faraday's single-engine intent builder.
 * newContainer builds the intent, and both pushFlutter overloads start it. The typed overload uses
 * push and reads the "_args" extra that FlutterNavigator.pop writes. popToHomePage restarts the
 * task on MainActivity with the main tab route.
 */
@file:JvmName("FlutterNavigatorKt")

package faraday

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.brarato.MainActivity
import com.brarato.ext.push
import com.brarato.flutter.g_faraday.FaradayActivity
import faraday.activity.FlutterContainerActivity
import faraday.bridge.FlutterRoute
import java.io.Serializable

fun Context.newContainer(
    routeName: String,
    args: Serializable?,
    opaque: Boolean = true
): Intent {
    return FaradayActivity.SingleEngineIntentBuilder(
            routeName,
            args,
            FlutterContainerActivity::class.java,
            opaque,
            null
    ).build(this)
}

fun Context.pushFlutter(route: FlutterRoute, opaque: Boolean = true) {
    startActivity(newContainer(route.routeName, route.routeArguments, opaque))
}

inline fun <reified T: Serializable> Context.pushFlutter(route: FlutterRoute, opaque: Boolean = true, crossinline callback: (T) -> Unit) {
    val intent = newContainer(route.routeName, route.routeArguments, opaque)
    // Launching for a result needs a FragmentActivity. Any other Context fails here with
    // IllegalArgumentException, after the intent has been built.
    require(this is FragmentActivity) { "FlutterNavigator#openFlutterForResult: Context must be FragmentActivity" }
    push(intent) { resultCode, data ->
        if (resultCode == Activity.RESULT_OK) {
            val args = data?.getSerializableExtra("_args")
            // A missing result, or one that is not a T, throws instead of calling back.
            args ?: throw IllegalArgumentException("extra data from flutter is null")
            if(args is T){
                callback(args)
            } else {
                throw IllegalArgumentException("extra data from flutter is not the right type: ${T::class.simpleName}")
            }
        }
    }
}

fun Activity.popToHomePage() {
    val route = FlutterRoute.MainTabPage
    // CLEAR_TASK together with NEW_TASK clears the current task, so MainActivity becomes its root.
    // This container is built as not opaque.
    val intent = FaradayActivity.SingleEngineIntentBuilder(
        route.routeName,
        route.routeArguments,
        MainActivity::class.java,
        false,
        null
    ).build(this).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .putExtra("isNewIntent", true)
    startActivity(intent)
}
