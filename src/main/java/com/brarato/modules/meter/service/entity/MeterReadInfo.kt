package com.brarato.modules.meter.service.entity

/**
 * One reading a smart meter reported (inteligent/read-logs).
 */
data class MeterReadInfo(val readScale: Float)
