package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

/**
 * 服务合同零星条款
 */
data class ScattCon(
    var price: Float?,
    val scattMergeType: Int?,
    // 零星日期单位，1月，2日
    val scattType: Int,
    // 零星期起始日期
    val from: String,
    // 零星期结束日期
    val to: String,
    // 金额
    var amount: Float?
) : Serializable
