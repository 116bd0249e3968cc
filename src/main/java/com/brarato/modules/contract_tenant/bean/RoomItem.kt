package com.brarato.modules.contract_tenant.bean

import com.brarato.image.ServerImage
import java.io.Serializable

/**
 * 交割物品: one item of a room with its count and details.
 */
class RoomItem : Serializable {
    var id: Int = 0
    var iname: String? = null
    var count: Int = 0
    var remark: String? = null
    var brand: String? = null
    var price: Float? = null
    var images: ArrayList<ServerImage>? = null
    /** 0 房间物品, 1 公区物品 (as Meter.commonType); the handover's item list splits on it. */
    var commonType: Int = 0
}
