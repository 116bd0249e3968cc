/*
 * A reply carrying one remStatus value, which is 0 when absent.
 */
package com.brarato.modules.billcenter.service.entity.response

data class SendMsgResponse(
    val remStatus: Int = 0
)
