package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

/**
 * 房源配置模板: its room items (rlist) and common-area items (clist).
 */
data class ItemModel(
    val id: Int,
    val name: String,
    val bizType: Int,
    val houseId: Int,
    val roomId: Int,
    val clist: List<RoomItem>?,
    val rlist: List<RoomItem>?
) : Serializable
