/*
 * One split part of a bill; amount is null when absent.
 */
package com.brarato.modules.billcenter.service.entity.response

data class SplitListBean(
    val amount: Double? = null
)
