/*
 * Starts an activity for a result and returns one. A FaradayActivity receives its result through a
 * listener that is keyed by a request code unique to each call. pop packs named Serializable
 * values into a RESULT_OK intent.
 */
package faraday.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.brarato.ext.push
import com.brarato.flutter.g_faraday.FaradayActivity
import java.io.Serializable
import java.util.concurrent.atomic.AtomicInteger

/**
 * Shared request-code counter; each call takes the next value, so the first code is 1.
 */
val nextCode = AtomicInteger()

/**
 * 页面跳转并获取回调结果
 */
fun Context.pushForResult(intent: Intent, callback: (Int, Intent?) -> Unit) {
    val isFragmentActivity = this is FragmentActivity
    require(isFragmentActivity || this is FaradayActivity) {
        "Context.pushForResult: Context must be FragmentActivity or FaradayActivity"
    }

    if (isFragmentActivity) {
        push(intent, callback)
        return
    }

    val resultListener = this as FaradayActivity
    val code = nextCode.incrementAndGet()
    // The listener sees every result delivered to the activity and forwards only the one carrying
    // this call's code.
    resultListener.addResultListener { requestCode, resultCode, data ->
        if (code == requestCode) {
            callback(resultCode, data)
        }
    }
    resultListener.startActivityForResult(intent, code)
}

fun Activity.pop(vararg args: Pair<String, Serializable>) {
    val intent = Intent()
    args.forEach { (name, value) ->
        intent.putExtra(name, value)
    }
    setResult(Activity.RESULT_OK, intent)
    finish()
}
