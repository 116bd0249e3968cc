package com.brarato.enumpackage

/**
 * The kinds of smart device, by the server's device type id.
 */
enum class DeviceTypeEnum(val typeId: Int, val typeName: String) {
    DEVICE_TYPE_LOCK(1, "门锁"),
    DEVICE_TYPE_ELECTRIC(2, "电表"),
    DEVICE_TYPE_WATER(3, "水表"),
    DEVICE_TYPE_HOT_WATER(4, "热水表")
}
