package com.brarato.ui.base.list

/**
 * What a paged list screen shows for the pages RefreshLoadMorePresenter fetches.
 */
interface RefreshLoadMoreView<T> {
    fun againRequestItem(position: Int, pageNum: Int, pageSize: Int)

    fun showContentDataRefresh(t: T, pageNum: Int)

    fun showContentDataMore(t: T, pageNum: Int)

    fun showContentEmptyView()

    fun onFinishFreshAndLoad()
}
