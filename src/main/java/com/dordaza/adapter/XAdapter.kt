/*
 * Builds an XAdapter through a DSL in which each item class is registered with a layout and a
 * binder, keyed by its runtime class name, before items are added.
 */
package com.dordaza.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * The builder finishes before the adapter is set, so its types and items are ready when the view
 * attaches it.
 */
fun RecyclerView.bind(builder: XAdapter.() -> Unit): XAdapter {
    return adapter(builder).apply {
        adapter = this
    }
}

fun adapter(builder: XAdapter.() -> Unit): XAdapter {
    return XAdapter().apply {
        builder()
    }
}


inline fun <reified T> XAdapter.bind(
    layoutId: Int,
    item: T,
    noinline binder: BaseViewHolder.(T) -> Unit
) {
    bind(layoutId, binder)
    add(item as Any)
}

inline fun <reified T : Any> XAdapter.bind(
    layoutId: Int,
    items: List<T>,
    noinline binder: BaseViewHolder.(T) -> Unit
) {
    bind(layoutId, binder)
    addAll(items)
}

inline fun <reified T> XAdapter.bind(layoutId: Int, noinline binder: BaseViewHolder.(T) -> Unit) {
    // Generic arguments are erased from this name, so List<A> and List<B> share one key.
    val clazz = T::class.java.name
    addType(clazz, layoutId, binder)
}

inline fun <reified T : Any, reified R : Any> XAdapter.combine() {
    val fromType = T::class.java.name
    // T's binder is fetched when combine is called, not when items are bound.
    val fromBinder = getBinder(fromType)
    val toType = R::class.java.name
    addType(toType, fromBinder)
}
