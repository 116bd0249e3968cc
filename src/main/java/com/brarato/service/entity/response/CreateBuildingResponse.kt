package com.brarato.service.entity.response

/**
 * The reply of POST buildings: the building created.
 */
class CreateBuildingResponse {
    var id: Int = 0
}
