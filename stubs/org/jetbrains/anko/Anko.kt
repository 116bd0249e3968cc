// Stands in for anko-commons 0.10.x (org.jetbrains.anko, JCenter only): the two helpers the app calls,
// Context.dip and Context.startActivity<T>(vararg extras).
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/** dp to whole pixels (truncated, as View sizes are). */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    fillIntentArguments(intent, params)
    startActivity(intent)
}

/** Puts each extra with the Intent overload for its type; other types throw IllegalArgumentException. */
@PublishedApi
internal fun fillIntentArguments(intent: Intent, params: Array<out Pair<String, Any?>>) {
    for ((key, value) in params) {
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Char -> intent.putExtra(key, value)
            is Short -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Byte -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
}
