/*
 * Fills a filter popup with one row per status filter for the given device type, each row offering
 * an on choice and an off choice. The connection-status row is always added. Locks, electric
 * meters and water or hot-water meters each get a second row for their own status. The rows are
 * shown in the popup's RecyclerView through DeviceFilterTypeAdapter.
 */
package com.brarato.modules.meter.ui.widget.popupwindow

import android.view.View
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.widget.popupwindow.BasePop
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.modules.meter.ui.adapter.DeviceFilterTypeAdapter
import com.brarato.service.entity.DeviceFilterBean
import com.brarato.ui.adapter.decoration.CustomDividerDecoration

class PopDeviceType(context: FragmentActivity, val type: DeviceTypeEnum) :
    BasePop(context, R.layout.layout_recycleview) {

    override fun initPop(popupView: View, popupWindow: PopupWindow) {

        // Every bean carries the device type, so each row can tell which kind of device it
        // filters.
        val bean1 = DeviceFilterBean().apply {
            title = "连接状态"
            rbOn = "在线"
            rbOff = "离线"
            deviceTypeEnum = type
        }
        val list = mutableListOf(bean1)

        // Locks get a battery row, electric meters a power-supply row, and both water types a
        // water-supply row. Any other type ends up with only the connection row.
        when (type) {
            DeviceTypeEnum.DEVICE_TYPE_LOCK -> {
                val bean2 = DeviceFilterBean().apply {
                    title = "电量状态"
                    rbOn = "正常"
                    rbOff = "低电"
                    deviceTypeEnum = type
                }
                list.add(bean2)
            }
            DeviceTypeEnum.DEVICE_TYPE_ELECTRIC -> {
                val bean2 = DeviceFilterBean().apply {
                    title = "供电状态"
                    rbOn = "正常"
                    rbOff = "断电"
                    deviceTypeEnum = type
                }
                list.add(bean2)
            }
            DeviceTypeEnum.DEVICE_TYPE_WATER,
            DeviceTypeEnum.DEVICE_TYPE_HOT_WATER -> {
                val bean2 = DeviceFilterBean().apply {
                    title = "供水状态"
                    rbOn = "正常"
                    rbOff = "断水"
                    deviceTypeEnum = type
                }
                list.add(bean2)
            }
            else -> {
            }
        }
        // Each bean in the list becomes one row, and the rows are separated by the divider
        // decoration.
        popupView.findViewById<RecyclerView>(com.brarato.yiguanjia.R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(CustomDividerDecoration(16f))
            adapter = DeviceFilterTypeAdapter(list)
        }
    }
}
