/*
 * Immutable value holding a meter id, bill status, scale reading and date.
 */
package com.brarato.modules.meter.service.entity

data class MeterSubmit(
    val id: Int,
    val billStatus: Int,
    val scale: Float,
    val currDate: String,
)
