/*
 * Routes any event object from senders to type-filtered observers through one shared subject, and
 * groups each subscriber's disposables so unregister can dispose of them together.
 */
package com.brarato.base.utils

import android.util.Log
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

object Bus {

    private val TAG: String = this::class.java.simpleName
    private val subscriptionsMap: HashMap<Any, CompositeDisposable> by lazy {
        HashMap<Any, CompositeDisposable>()
    }

    /**
     * Replays nothing, so observers see only events sent after they subscribe.
     */
    val bus: PublishSubject<Any> = PublishSubject.create<Any>()

    fun send(event: Any) {
        bus.onNext(event)
    }

    inline fun <reified T> observe(): Observable<T> = bus.ofType(T::class.java)

    fun unregister(subscriber: Any) {
        val subscription = subscriptionsMap[subscriber]
        if (subscription == null) {
            Log.w(TAG, "Trying to unregister subscriber that wasn't registered")
        } else {
            // clear disposes every held subscription; after removal, a repeat call only logs the
            // warning.
            subscription.clear()
            subscriptionsMap.remove(subscriber)
        }
    }

    internal fun register(subscriber: Any, subscription: Disposable) {
        // The first registration for a subscriber creates and stores its group; later calls add to
        // that group.
        subscriptionsMap[subscriber]?.let {
            it.add(subscription)
        } ?: CompositeDisposable().apply {
            add(subscription)
        }.also {
            subscriptionsMap[subscriber] = it
        }
    }
}
