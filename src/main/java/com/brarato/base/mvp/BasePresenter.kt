/*
 * Holds its view only through a WeakReference, so a presenter does not keep an activity or
 * fragment alive, and keeps the RxLifecycle provider it was built with.
 */
package com.brarato.base.mvp

import com.trello.rxlifecycle3.LifecycleProvider
import java.lang.ref.WeakReference

open class BasePresenter<V>(provider: LifecycleProvider<*>) {
    private var weakRefView: WeakReference<V>? = null
    var provider: LifecycleProvider<*>

    private val isAttach: Boolean
        private get() = weakRefView?.get() != null

    fun attach(view: V) {
        weakRefView = WeakReference(view)
    }

    open fun detach() {
        if (!isAttach) return
        weakRefView?.clear()
        weakRefView = null
    }

    open fun obtainView(): V? {
        // Returns null before attach(), after detach(), and once the view has been
        // garbage-collected.
        return if (isAttach && weakRefView != null) {
            weakRefView!!.get()
        } else null
    }

    init {
        this.provider = provider
    }
}
