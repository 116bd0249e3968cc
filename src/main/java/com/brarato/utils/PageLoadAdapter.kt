/*
 * Shows several paged list adapters as the pages of an outer RecyclerView. Each outer item is a
 * new full-size vertical RecyclerView whose adapter is set to the page at that position, while
 * refresh and loadMore forward by index to that page. The page set is fixed at construction, so
 * the item count equals the number of pages passed.
 */
package com.brarato.utils

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.utils.ext.matchParent

/**
 * 多分页适配器
 * @param pages Array<out BaseLoadAdapter<*>>
 */
class PageLoadAdapter(vararg pages: BaseLoadAdapter<*>) : RecyclerView.Adapter<ViewHelper>() {

    private val list = mutableListOf<BaseLoadAdapter<*>>()

    init {
        list.addAll(pages)
    }

    /**
     * An index outside the pages passed in throws IndexOutOfBoundsException, as do refresh and
     * loadMore.
     */
    fun get(index: Int) = list[index]

    suspend fun refresh(index: Int, params: Map<String, Any>) {
        list[index].refresh(params)
    }

    suspend fun loadMore(index: Int) {
        list[index].loadMore()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHelper {
        return ViewHelper(RecyclerView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(matchParent(), matchParent())
            layoutManager = LinearLayoutManager(parent.context)
        })
    }

    override fun getItemCount() = list.size

    /**
     * Binding swaps the inner list's adapter, so a recycled holder shows whichever page it is
     * bound to.
     */
    override fun onBindViewHolder(holder: ViewHelper, position: Int) {
        (holder.itemView as RecyclerView).adapter = list[position]
    }

}
