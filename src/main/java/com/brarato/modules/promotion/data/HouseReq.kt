package com.brarato.modules.promotion.data

/**
 * 一条房源（整租/合租/独栋）的标识。
 */
data class HouseReq(
    val bizType: Int,
    val houseId: Int,
    val roomId: Int
)
