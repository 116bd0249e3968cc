package com.brarato.ui.base.list

/**
 * Keeps the position of the row a list screen opened, for the screen to fetch that row again.
 */
class RefreshLoadingHelper(private val delegate: RefreshLoadingDelegate) {

    private var position = -1

    fun setPosition(position: Int) {
        this.position = position
    }

    interface RefreshLoadingDelegate {
        fun againRequestItem(position: Int, pageNum: Int, pageSize: Int)
    }
}
