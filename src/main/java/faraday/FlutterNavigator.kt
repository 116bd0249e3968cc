/*
 * Implements the hooks Faraday calls to open and close pages. create turns a route into an Intent:
 * Flutter routes go to a Flutter container, and other names become a view intent on a native URI,
 * limited to this app's package. pop returns an optional result under KEY_ARGS, the same key
 * create uses for arguments.
 */
package faraday

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.brarato.base.context.AppProvider
import com.brarato.base.utils.toast
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.flutter.g_faraday.FaradayNavigator
import com.brarato.flutter.g_faraday.Options
import java.io.Serializable

class FlutterNavigator : FaradayNavigator {
    override fun enableSwipeBack(enable: Boolean) {
        //do nothing
    }

    override fun create(name: String, arguments: Serializable?, options: Options): Intent? {
        val dataName: String
        // With no current activity, no intent can be built, so null is returned.
        val currentActivity = Faraday.currentActivity ?: return null

        // flutter 页面去掉前缀后打开容器, 否则跳转原生页面
        return if (options.isFlutterRoute) {
            dataName = if (name.startsWith("yxr2b://ff/")) name.replaceFirst("yxr2b://ff/", "") else name
            currentActivity.newContainer(dataName, arguments)
        } else {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = assembleUri(name)
                intent.putExtra(KEY_ARGS, arguments)
                intent.setPackage(AppProvider.context.packageName)
                intent
            } catch (e: Exception) {
                toast("页面未找到：$name")
                null
            }
        }
    }

    private fun assembleUri(route: String): Uri {
        // "yxr2b://native/test?name=1"
        val uri = if (!route.startsWith("yxr2b://native/")) "yxr2b://native/$route" else route
        return Uri.parse(uri)
    }

    override fun pop(result: Serializable?) {
        val activity = Faraday.currentActivity ?: return
        // With a null result, no result intent is attached before finishing.
        if (result != null) {
            val intent = Intent().apply {
                putExtra(KEY_ARGS, result)
            }
            activity.setResult(Activity.RESULT_OK, intent)
        }
        activity.finish()
    }

    companion object {
        const val KEY_ARGS = "_args"
    }
}
