package com.brarato.modules.billcenter.constant

object BillStatus {
    const val TODO = 2
    const val VOID = 6
    fun getName(status: Int): String {
        val result = when (status) {
            TODO -> "待处理"
            VOID -> "已作废"
            else -> "已完成"
        }
        return result
    }
}
