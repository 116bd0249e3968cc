/*
 * Adapts two optional lambdas to an RxJava Observer. Values go to the onNext lambda. Errors go to
 * the onError lambda and then to NetErrorHandler. The held Disposable is released on error or
 * completion.
 */
package com.brarato.net.callback

import com.brarato.net.NetErrorHandler
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

internal class NetObserver<T> private constructor(
    private val onNext: ((T) -> Unit)?,
    private val onError: ((Throwable) -> Unit)?
) : Observer<T> {

    private var disposable: Disposable? = null

    companion object {
        fun <T> newInstance(onNext: ((T) -> Unit)? = null, onError: ((Throwable) -> Unit)? = null): NetObserver<T> {
            return NetObserver(onNext, onError)
        }
    }

    override fun onSubscribe(disposable: Disposable) {
        this.disposable = disposable
    }

    override fun onNext(data: T) {
        try {
            onNext?.invoke(data)
        } catch (exception: Exception) {
            exception.printStackTrace()
            onError?.invoke(exception)
        }
    }

    override fun onError(throwable: Throwable) {
        try {
            onError?.invoke(throwable)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        // Runs even if the onError lambda threw, because that exception is caught above.
        dealError(throwable)
        dispose()
    }

    private fun dealError(e: Throwable) {
        NetErrorHandler.handleError(e)
    }

    override fun onComplete() {
        dispose()
    }

    private fun dispose() {
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }
}
