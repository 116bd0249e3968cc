// Stand-in for com.brarato.flutter.g_faraday.channels.NetHandler (g_faraday plugin): the app's HTTP
// proxy for the Dart side (see Faraday.NET_CHANNEL).
package com.brarato.flutter.g_faraday.channels

interface NetHandler {
    fun request(
        method: String,
        url: String,
        params: HashMap<String, Any>?,
        headers: HashMap<String, String>?,
        onComplete: (Any?) -> Unit
    )
}
