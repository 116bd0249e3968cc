package com.brarato.utils

import androidx.recyclerview.widget.RecyclerView
import com.billy.android.swipe.SmartSwipeRefresh

/**
 * Pull-to-refresh on the list: pulling down at its top runs onRefresh until the returned
 * refresher's finished() is called; there is no load-more at the bottom.
 */
fun RecyclerView.pull(onRefresh: () -> Unit): SmartSwipeRefresh =
    SmartSwipeRefresh.drawerMode(this, false)
        .disableLoadMore()
        .setDataLoader(object : SmartSwipeRefresh.SmartSwipeRefreshDataLoader {
            override fun onRefresh(ssr: SmartSwipeRefresh) = onRefresh()

            override fun onLoadMore(ssr: SmartSwipeRefresh) {}
        })
