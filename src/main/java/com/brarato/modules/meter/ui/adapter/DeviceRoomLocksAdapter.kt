package com.brarato.modules.meter.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.modules.meter.service.entity.DeviceLockAuthResponse

/**
 * A lock's authorizations; swiping a row left shows stop/resume (status 0 is in force) and delete.
 * The row, the toggle and delete report as child clicks.
 */
class DeviceRoomLocksAdapter : BaseQuickAdapter<DeviceLockAuthResponse, BaseViewHolder>(R.layout.item_device_lock_auth) {

    override fun convert(helper: BaseViewHolder, item: DeviceLockAuthResponse) {
        helper.setText(R.id.tv_name, "${item.autherName ?: ""}  ${item.phone ?: ""}")
            .setText(R.id.tv_status, item.statusStr ?: "")
            .setText(R.id.tv_type, "${item.authTypeStr ?: ""}  ${item.openTypeStr ?: ""}")
            .setText(R.id.tv_time, "${item.startStr ?: ""} 至 ${item.endStr ?: ""}")
            .setText(R.id.right_toggle, if (item.status == 0) "停止" else "恢复")
            .addOnClickListener(R.id.content, R.id.right_toggle, R.id.right_delete)
    }
}
