package com.brarato.ui.base.list

import android.content.Context
import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.base.mvp.BasePresenter
import com.brarato.net.callback.enqueue
import io.reactivex.Observable

/**
 * Fetches one page of a list: the first page replaces the list, a further one is added to it.
 */
class RefreshLoadMorePresenter<T>(mContext: Context, private val mView: RefreshLoadMoreView<T>) :
    BasePresenter<RefreshLoadMoreView<T>>(mContext as LifecycleProvider<*>) {

    fun getContent(observable: Observable<T>, requestMap: Map<String, Any>, isLoadMore: Boolean = false) {
        val pageNum = requestMap["pageNum"] as? Int ?: 1
        observable.enqueue(provider, !isLoadMore, {
            if (isLoadMore) mView.showContentDataMore(it, pageNum) else mView.showContentDataRefresh(it, pageNum)
            mView.onFinishFreshAndLoad()
        }, {
            mView.onFinishFreshAndLoad()
        })
    }
}
