package com.dordaza.adapter

/**
 * A BaseAdapter whose binder is written as (holder, item) -> Unit, the shape BottomSheetDialog
 * passes, beside the BaseViewHolder.(item) one.
 */
fun <T> adapter(layoutId: Int, binder: (BaseViewHolder, T) -> Unit): BaseAdapter<T> =
    adapter(layoutId, null) { item: T -> binder(this, item) }
