package com.brarato.modules.house.share.service.entity

/**
 * 房源分享信息。
 * @property incompleteInfo what must be filled in before the house can be shared; null or empty
 * when the house is complete.
 */
data class HouseShareInfoResponse(
    val incompleteInfo: String?,
    val data: Data
)

/**
 * 分享内容。bizType: 1 整租, 2 合租, 3 独栋. isListed: 1 when listed on the requested channel.
 */
data class Data(
    val bizType: Int,
    val isListed: Int,
    val estateName: String,
    val bedRooms: Int,
    val roomTypeStr: String,
    val orientationStr: String,
    val spaceStr: String,
    val priceStr: String,
    val images: List<String>?,
    val tappCompanyId: Int,
    val tappBuildingId: Int,
    val tappHouseId: Int,
    val tappRoomId: Int,
    val tappStyleId: Int,
    val wxaUserName: String
)
