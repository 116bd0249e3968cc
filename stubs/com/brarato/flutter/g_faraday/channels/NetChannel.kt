// Part of the g_faraday plugin stand-in: the handler of Faraday.NET_CHANNEL.
//   "request" {method: String, url: String, params: Map?, headers: Map?} -> what NetHandler.request completes with
package com.brarato.flutter.g_faraday.channels

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

internal class NetChannel(private val netHandler: NetHandler) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "request" -> {
                val method = call.argument<String>("method") ?: throw IllegalArgumentException("Invalid argument: method")
                val url = call.argument<String>("url") ?: throw IllegalArgumentException("Invalid argument: url")
                val params = call.argument<Map<String, Any>>("params")?.let { HashMap(it) }
                val headers = call.argument<Map<String, String>>("headers")?.let { HashMap(it) }
                netHandler.request(method, url, params, headers) { result.success(it) }
            }
            else -> result.notImplemented()
        }
    }
}
