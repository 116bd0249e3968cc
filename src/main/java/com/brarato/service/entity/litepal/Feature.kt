package com.brarato.service.entity.litepal

/**
 * A company setting item (fee account, renter source, amenity, image label); its id and name come
 * from IdentifiableModel.
 */
class Feature : IdentifiableModel() {
    var siId: Int = 0
    var status: Int = 0
    var type: Int = 0
    var level: Int = 0
}
