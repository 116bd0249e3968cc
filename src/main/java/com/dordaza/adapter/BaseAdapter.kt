/*
 * Binds a growable list to one row layout. binder runs with the row's holder as its receiver. The
 * adapter() helper builds an adapter and appends the optional starting items.
 */
package com.dordaza.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of one kind of item, all in the same row layout.
 */
class BaseAdapter<T>(private val layoutId: Int, private val binder: BaseViewHolder.(T) -> Unit) :
    RecyclerView.Adapter<BaseViewHolder>() {

    val data = mutableListOf<T>()

    fun addAll(items: List<T>) {
        val start = data.size
        data.addAll(items)
        // Only the appended range is announced, starting at the old size, so an empty list
        // notifies zero items.
        notifyItemRangeInserted(start, items.size)
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        BaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.binder(data[position])
    }
}

fun <T> adapter(layoutId: Int, items: List<T>? = null, binder: BaseViewHolder.(T) -> Unit): BaseAdapter<T> =
    BaseAdapter(layoutId, binder).apply { items?.let { addAll(it) } }
