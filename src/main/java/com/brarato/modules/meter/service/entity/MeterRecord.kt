/*
 * One meter-reading result with previous and current dates and scales, their difference, payment
 * and subtotal amounts, and status and source codes. The nullable strings may be absent.
 */
package com.brarato.modules.meter.service.entity

data class MeterRecord(
    val id: Int,
    val createTime: String?,
    val createUserName: String?,
    val payment: Float,
    val enclosure: String?,
    val flamateName: String?,
    val billStatus: Int,
    val commonType: Int,
    val preDate: String?,
    val preScale: Float,
    val currDate: String?,
    val currScale: Float,
    val scaleDiff: Float,
    val subtotal: Float,
    val prePayment: Int,
    val operationSource: Int,
)
