/*
 * Dials the phone number of a HouseDevelopAdapter row when its phone icon is tapped, using
 * makeCallByDial on the owning HouseDevelopFragment.
 */
package com.brarato.modules.customer.ui.fragment

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.ext.makeCallByDial
import com.brarato.modules.customer.ui.adapter.HouseDevelopAdapter
import com.brarato.yiguanjia.R

internal class HouseDevelopCallListener(
        private val adapter: HouseDevelopAdapter,
        private val fragment: HouseDevelopFragment)
    : BaseQuickAdapter.OnItemChildClickListener {

    override fun onItemChildClick(baseAdapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        // Only img_call_phone starts a call; taps on other child views of the row return here.
        if (view.id != R.id.img_call_phone) {
            return
        }

        // The item is looked up in the held HouseDevelopAdapter's data, and baseAdapter is not
        // read, so position must index that list.
        val phone = this.adapter.data[position].phone
        fragment.makeCallByDial(phone)
    }
}
