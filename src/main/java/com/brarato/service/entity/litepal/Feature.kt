package com.brarato.service.entity.litepal

/**
 * A configurable option from the company preferences (renter source, fee account, amenity...).
 */
class Feature {
    var siId: Int = 0
    var name: String = ""
    var status: Int = 0
    var type: Int = 0
    var level: Int = 0
}
