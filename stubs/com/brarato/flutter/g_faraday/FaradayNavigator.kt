// Stand-in for com.brarato.flutter.g_faraday.FaradayNavigator (g_faraday plugin): the app's answer to
// navigation requests from the Dart side (see Faraday.NAVIGATION_CHANNEL).
package com.brarato.flutter.g_faraday

import android.content.Intent
import java.io.Serializable

interface FaradayNavigator {
    fun create(name: String, arguments: Serializable?, options: Options): Intent?

    fun pop(result: Serializable?)

    fun enableSwipeBack(enable: Boolean)
}
