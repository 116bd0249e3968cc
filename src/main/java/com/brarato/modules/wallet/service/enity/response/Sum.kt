/*
 * Holds wallet income and expense totals and their transaction counts.
 */
package com.brarato.modules.wallet.service.enity.response

data class Sum (
    //收入金额
    val receiveAmountSum: Float,
    //支出金额
    val expendAmountSum: Float,
    //收入笔数
    val receiveCount: Int,
    //支出笔数
    val expendCount: Int
        )
