/*
 * Dials a customer's mobile number when the phone icon in a CustomerAdapter row is tapped, using
 * makeCallByDial on the owning CustomerSearchFragment.
 */
package com.brarato.modules.customer.ui.fragment

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.ext.makeCallByDial
import com.brarato.modules.customer.ui.adapter.CustomerAdapter
import com.brarato.yiguanjia.R

internal class CustomerSearchCallListener(
        private val adapter: CustomerAdapter,
        private val fragment: CustomerSearchFragment)
    : BaseQuickAdapter.OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        // Taps on other child views of the row are ignored.
        if (view.id != R.id.img_call_phone) {
            return
        }

        // The row is read from the held CustomerAdapter, not from the adapter argument, so
        // position must index that adapter's data list.
        val phone = this.adapter.data[position].mobilePhone
        fragment.makeCallByDial(phone)
    }
}
