package com.brarato.modules.approval.ui

import android.content.Context
import com.brarato.R
import com.brarato.filter.elements.FilterView
import com.brarato.modules.estate.Estate

/**
 * The estate filter of the approval lists. Only what FilterViewMeter calls: the instance, with its
 * value left to FilterView.
 */
class EstateFilterView private constructor(context: Context, filterTag: Int, val isApproval: Boolean) :
    FilterView<Estate>(context, R.layout.filter_list_layout, filterTag) {

    override fun build(): FilterView<Estate> = this

    override fun onOpen(): FilterView<Estate> = this

    companion object {
        fun createInstance(context: Context, filterTag: Int, isApproval: Boolean) =
            EstateFilterView(context, filterTag, isApproval)
    }
}
