package com.brarato.utils

import androidx.recyclerview.widget.RecyclerView

/**
 * One paged list of PageLoadAdapter: refresh loads page 1 for new params, loadMore the next page
 * with the same params (an empty page leaves the list and the page number as they are).
 */
abstract class BaseLoadAdapter<T> : RecyclerView.Adapter<ViewHelper>() {

    val data = mutableListOf<T>()
    private var params: Map<String, Any> = emptyMap()
    private var page = 1

    /**
     * The items of one page (from 1) for the params.
     */
    abstract suspend fun load(params: Map<String, Any>, page: Int): List<T>

    suspend fun refresh(params: Map<String, Any>) {
        val items = load(params, 1)
        this.params = params
        page = 1
        data.clear()
        data.addAll(items)
        notifyDataSetChanged()
    }

    suspend fun loadMore() {
        val items = load(params, page + 1)
        if (items.isEmpty()) return
        page++
        val start = data.size
        data.addAll(items)
        notifyItemRangeInserted(start, items.size)
    }

    override fun getItemCount(): Int = data.size
}
