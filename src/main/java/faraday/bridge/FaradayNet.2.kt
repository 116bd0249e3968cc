package faraday.bridge

import com.brarato.net.NetErrorHandler
import kotlinx.coroutines.Job

fun Job.onFaradayError(onError: (code: String, msg: String) -> Unit) = apply {
    invokeOnCompletion {
        if (it != null) {
            val error = NetErrorHandler.error
            // Out-of-service and absent errors give an empty message, so callers show no text.
            val msg = if (error?.isOutOfService == true || error == null) {
                ""
            } else {
                error.msg ?: ""
            }
            onError(error?.code ?: "", msg)
        }
    }
}
