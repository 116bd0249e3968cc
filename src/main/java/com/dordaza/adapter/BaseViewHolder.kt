package com.dordaza.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

/**
 * A row of XAdapter or BaseAdapter; containerView is the row's view.
 */
class BaseViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /** The row's position in its adapter (the RecyclerView in the build predates bindingAdapterPosition). */
    val bindingAdapterPosition: Int get() = adapterPosition

    /** The row's position in its adapter, as absoluteAdapterPosition of later RecyclerViews gives it. */
    val absoluteAdapterPosition: Int get() = adapterPosition
}
