package com.brarato.base.ui

import android.os.Bundle
import com.brarato.base.mvp.BasePresenter

/**
 * An activity with a presenter: createPresenter makes it, and it is attached to the activity as
 * its view until the activity is destroyed.
 */
abstract class BaseMvpActivity<V, P : BasePresenter<V>> : BaseActivity() {

    lateinit var mPresenter: P

    val present: P
        get() = mPresenter

    abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        mPresenter = createPresenter()
        @Suppress("UNCHECKED_CAST")
        mPresenter.attach(this as V)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        mPresenter.detach()
        super.onDestroy()
    }
}
