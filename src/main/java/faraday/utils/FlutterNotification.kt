/*
 * Sends Flutter a notification named by the key's event, with the given pairs gathered into a
 * HashMap as its arguments.
 */
package faraday.utils

import com.brarato.flutter.g_faraday.Faraday
import com.brarato.flutter.g_faraday.channels.postNotification

/**
 * 通知 Flutter 端：以 key.event 为通知名，附带的键值对作为参数。
 */
fun notifyFlutter(key: NotificationKey, vararg args: Pair<String, Any?>) {
    postNotification(Faraday, key.event, hashMapOf(*args))
}

/**
 * Without this name, both functions would compile to the same static JVM signature in this file's
 * class and clash.
 */
@JvmName("notifyFlutterOf")
fun NotificationKey.notifyFlutter(vararg args: Pair<String, Any?>) {
    postNotification(Faraday, event, hashMapOf(*args))
}
