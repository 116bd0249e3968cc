/*
 * First step of house creation: it shows the address form and, once the form validates, passes its
 * values and the entire-rent flag on to CommonHouseDetailFragment.
 */
package com.brarato.modules.house.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.brarato.base.widget.TitleBar
import com.brarato.form.ext.extIsNotValid
import com.brarato.ui.form.create.CommHouseAddressForm

/**
 * 创建房源：填写地址
 */
class CommonHouseAddressFragment : BaseCreateHouseFragment() {

    companion object {
        fun newInstance(isEntireRent: Boolean) = CommonHouseAddressFragment().apply {
            arguments = bundleOf("isEntireRent" to isEntireRent)
        }
    }

    /**
     * A missing argument or key gives false, meaning not entire rent.
     */
    private val isEntireRent by lazy {
        arguments?.getBoolean("isEntireRent", false) ?: false
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CommHouseAddressForm.create(form)
    }

    override fun setTitleBar(titleBar: TitleBar) {
        titleBar.setLeftVisible(false).setTitle("地址详情")
    }

    override fun onNext() {
        // 验证表单
        if (form.extIsNotValid()) {
            return
        }

        // Validation already passed above, so the values are read without a second check.
        val value = form.getValues(validate = false)

        // The address values travel on as the detail step's value argument.
        start(CommonHouseDetailFragment.newInstance(isEntireRent, value))


    }


}
