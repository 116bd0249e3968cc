package com.brarato.modules.estate

import java.io.Serializable

/**
 * 小区. ename is the pinyin name the index letters come from.
 */
data class Estate(
    val id: Int,
    val name: String,
    val ename: String?,
    val shortName: String?,
    val address: String?,
    val cityName: String?,
    val areaName: String?,
    val estateStatus: Int
) : Serializable
