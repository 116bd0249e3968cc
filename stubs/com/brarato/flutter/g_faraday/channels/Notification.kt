// Stand-in for com.brarato.flutter.g_faraday.channels.postNotification (g_faraday plugin): a native
// notification to the Dart side, sent on Faraday.NOTIFICATION_CHANNEL with the name as method.
package com.brarato.flutter.g_faraday.channels

import com.brarato.flutter.g_faraday.Faraday

fun postNotification(faraday: Faraday, name: String, arguments: Any?) {
    faraday.notifyDart(name, arguments)
}
