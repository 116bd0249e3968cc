package com.brarato.modules.meter.service.entity

/**
 * A smart device in an estate: online 1 connected; state 1 normal (battery, power or water supply)
 * and 0 not.
 */
class DeviceInfo {
    var id: Int = 0
    var sequenceId: String? = null
    var address: String? = null
    var online: Int = 0
    var state: Int = 0
}
