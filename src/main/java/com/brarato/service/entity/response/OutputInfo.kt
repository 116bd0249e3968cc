package com.brarato.service.entity.response

/**
 * 证件识别结果：姓名与证件号。
 */
data class OutputInfo(
    val name: String = "",
    val num: String? = null
)
