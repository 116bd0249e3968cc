package com.brarato.modules.delivery.bean

import com.brarato.modules.contract_tenant.bean.RoomItem
import java.io.Serializable

/**
 * What the handover hands the item list and gets back: the items (room ones and common-area ones
 * together), where their template comes from, and the template chosen.
 */
class DeliverItemData(
    var items: List<RoomItem>,
    val bizType: Int,
    val houseId: Int,
    val roomId: Int,
    var modelId: Int,
    val isNewContract: Boolean
) : Serializable {
    val rList: List<RoomItem> get() = items.filter { it.commonType != 1 }
    val cList: List<RoomItem> get() = items.filter { it.commonType == 1 }
}
