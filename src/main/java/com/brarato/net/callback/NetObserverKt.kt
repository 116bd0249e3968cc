/*
 * Adds enqueue overloads to Observable. Each one runs the work on the io scheduler, delivers
 * results on the main thread and subscribes a NetObserver. It can show a Loading dialog for the
 * length of the call and can bind the call to a lifecycle. The shorter overloads fill in
 * isLoadingShow = true and a null onError.
 */
@file:JvmName("NetObserverKt")

package com.brarato.net.callback

import android.content.Context
import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.base.context.CTX
import com.brarato.base.widget.dialog.Loading
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T> Observable<T>.enqueue(lifecycleProvider: LifecycleProvider<*>?, onNext: (T) -> Unit) {
    enqueue(lifecycleProvider, true, onNext, null)
}

fun <T> Observable<T>.enqueue(lifecycleProvider: LifecycleProvider<*>?, onNext: (T) -> Unit, onError: (Throwable) -> Unit) {
    enqueue(lifecycleProvider, true, onNext, onError)
}

fun <T> Observable<T>.enqueue(lifecycleProvider: LifecycleProvider<*>?, isLoadingShow: Boolean, onNext: (T) -> Unit) {
    enqueue(lifecycleProvider, isLoadingShow, onNext, null)
}

fun <T> Observable<T>.enqueue(lifecycleProvider: LifecycleProvider<*>?, isLoadingShow: Boolean, onNext: (T) -> Unit, onError: ((Throwable) -> Unit)?) {
    this.transformer(lifecycleProvider, isLoadingShow)
            .subscribe(NetObserver.newInstance(onNext, onError))
}

private fun <T> Observable<T>.transformer(lifecycleProvider: LifecycleProvider<*>?, isLoadingShow: Boolean = true): Observable<T> {
    var localDialog: Loading? = null
    if (isLoadingShow) {
        // The dialog is built from whatever CTX.stackTop() returns when enqueue is called, before
        // anything is subscribed.
        localDialog = Loading(CTX.stackTop() as Context)
    }

    var originObservable = this.subscribeOn(Schedulers.io())
            .doOnSubscribe {
                localDialog?.takeIf { isLoadingShow && !it.isShowing }?.show()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                localDialog?.takeIf { it.isShowing }?.dismiss()
            }

    lifecycleProvider?.let {
        originObservable = originObservable.compose(it.bindToLifecycle())
    }
    return originObservable
}
