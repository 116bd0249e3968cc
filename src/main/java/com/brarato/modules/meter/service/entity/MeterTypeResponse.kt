package com.brarato.modules.meter.service.entity

/**
 * A meter type (cost_types); no caller reads its fields.
 */
class MeterTypeResponse
