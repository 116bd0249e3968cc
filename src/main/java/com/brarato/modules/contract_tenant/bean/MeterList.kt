/*
 * Carries two separate lists of meters, data and otherData.
 */
package com.brarato.modules.contract_tenant.bean

data class MeterList(
    val data: List<Meter>,
    val otherData: List<Meter>
)
