// Stand-in for com.brarato.flutter.g_faraday.FaradayActivity, the Flutter container of the g_faraday
// plugin (small working replacement): a stand-in FlutterActivity (a FragmentActivity showing its
// route as text) that hands activity results to the listeners added with addResultListener.
package com.brarato.flutter.g_faraday

import android.app.Activity
import android.content.Context
import android.content.Intent
import io.flutter.embedding.android.FlutterActivity
import java.io.Serializable

open class FaradayActivity : FlutterActivity() {

    private val resultListeners = mutableListOf<(requestCode: Int, resultCode: Int, data: Intent?) -> Unit>()

    fun addResultListener(listener: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        resultListeners.add(listener)
    }

    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultListeners.toList().forEach { it(requestCode, resultCode, data) }
    }

    /** The container intent: route (extra "route"), arguments ("args"), opaque, background colour. */
    class SingleEngineIntentBuilder(
        private val route: String,
        private val arguments: Serializable?,
        private val activityClass: Class<out Activity>,
        private val opaque: Boolean = true,
        private val backgroundColor: Int? = null
    ) {
        fun build(context: Context): Intent {
            val intent = Intent(context, activityClass)
            intent.putExtra(FlutterActivity.EXTRA_INITIAL_ROUTE, route)
            intent.putExtra(EXTRA_ARGS, arguments)
            intent.putExtra(EXTRA_OPAQUE, opaque)
            if (backgroundColor != null) intent.putExtra(EXTRA_BACKGROUND_COLOR, backgroundColor)
            return intent
        }
    }

    companion object {
        const val EXTRA_ARGS = "args"
        const val EXTRA_OPAQUE = "opaque"
        const val EXTRA_BACKGROUND_COLOR = "background_color"
    }
}
