package com.brarato.modules.meter.ui.adapter

import android.widget.RadioGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.Bus
import com.brarato.service.entity.DeviceFilterBean

/**
 * The device list's filter rows (不限 / first choice / second choice); a change is kept in the row's
 * bean and the bean is sent on Bus to the device list.
 */
class DeviceFilterTypeAdapter(list: MutableList<DeviceFilterBean>) :
    BaseQuickAdapter<DeviceFilterBean, BaseViewHolder>(R.layout.item_device_filter_type, list) {

    override fun convert(helper: BaseViewHolder, item: DeviceFilterBean) {
        helper.setText(R.id.tv_title, item.title)
            .setText(R.id.rb_on, item.rbOn)
            .setText(R.id.rb_off, item.rbOff)
        val group = helper.getView<RadioGroup>(R.id.rg_choice)
        group.setOnCheckedChangeListener(null)
        group.check(when (item.checked) {
            1 -> R.id.rb_on
            0 -> R.id.rb_off
            else -> R.id.rb_all
        })
        group.setOnCheckedChangeListener { _, checkedId ->
            item.checked = when (checkedId) {
                R.id.rb_on -> 1
                R.id.rb_off -> 0
                else -> null
            }
            Bus.send(item)
        }
    }
}
