package com.brarato.service.entity.response

import java.io.Serializable

/**
 * The reply of POST houses: the house created, with its rooms (a shared house gets bedRooms rooms).
 */
class CreateHouseResponse : Serializable {
    var houseId: Int = 0
    var bizType: Int = 0
    var bedRooms: Int = 0
    var houseRooms: List<HouseRoom> = emptyList()

    class HouseRoom : Serializable {
        var houseId: Int = 0
        var roomId: Int = 0
        var serialNum: String? = null
    }
}
