package com.brarato.net

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brarato.base.widget.dialog.Loading
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Network in [LifecycleOwner] coroutine scope.
 */
fun LifecycleOwner.network(block: suspend CoroutineScope.() -> Unit): Job {
    // The launch context carries NetErrorHandler, and lifecycleScope cancels the job when the
    // owner is destroyed.
    return lifecycleScope.launch(NetErrorHandler, CoroutineStart.DEFAULT, block)
}

/**
 * Network in [FragmentActivity] scope, optionally showing a loading dialog until the job completes.
 */
fun FragmentActivity.loading(show: Boolean = true, block: suspend CoroutineScope.() -> Unit): Job {
    val loadingDialog = if (show) Loading.show(this) else null
    return network(block).apply {
        // This runs on success, failure and cancellation, so the dialog is always dismissed.
        invokeOnCompletion {
            loadingDialog?.dismiss()
        }
    }
}

/**
 * Reports the last network error code and message when the job completes with an exception.
 */
fun Job.onError(onError: (code: String, msg: String) -> Unit): Job {
    invokeOnCompletion {
        // A non-null cause includes cancellation, which also reports whatever error
        // NetErrorHandler last holds, or empty strings.
        it?.let {
            onError(
                NetErrorHandler.error?.code ?: "",
                NetErrorHandler.error?.msg ?: ""
            )
        }
    }
    return this
}
