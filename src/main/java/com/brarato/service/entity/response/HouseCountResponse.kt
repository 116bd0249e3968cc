package com.brarato.service.entity.response

/** How many houses of each kind (整租 1, 合租 2, 独栋 3) have devices of a type. */
class HouseCountResponse {
    var houseCount: Int = 0
    var roomCount: Int = 0
    var buildingCount: Int = 0
}
