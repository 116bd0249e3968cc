package com.brarato.service.entity

import com.brarato.enumpackage.DeviceTypeEnum

/**
 * One two-way filter row of the device list (e.g. 连接状态: 在线 / 离线); checked is 1 for the first
 * choice, 0 for the second and null for no filter. Sent on Bus when a choice changes.
 */
class DeviceFilterBean {
    var title: String = ""
    var rbOn: String = ""
    var rbOff: String = ""
    var deviceTypeEnum: DeviceTypeEnum? = null
    var checked: Int? = null
}
