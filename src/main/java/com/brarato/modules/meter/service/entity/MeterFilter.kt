/*
 * Filter options for meter records: floor names, type codes and a noRecordSum count.
 */
package com.brarato.modules.meter.service.entity

data class MeterFilter(
    val floors: ArrayList<String>,
    val types: ArrayList<Int>,
    val noRecordSum: Int
)
