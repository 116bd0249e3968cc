/*
 * Carries the room items list under data, which is null when absent.
 */
package com.brarato.modules.contract.service.entity.response

import com.brarato.modules.contract_tenant.bean.RoomItem

/**
 * 合同房间物品
 */
class RoomItemsResponse {
    var data: List<RoomItem>? = null
}
