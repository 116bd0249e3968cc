package com.brarato.service.entity.response

/**
 * One house, room or contract of the quick search lists (auto_houselist, auto_contractlist).
 */
class SearchHouseResponse {
    var bizType: Int? = null
    var houseId: Int? = null
    var roomId: Int? = null
    var buildingId: Int? = null
    var contractId: Int? = null
}
