package com.brarato.service.entity

import com.brarato.enumpackage.EventBusEnum

/**
 * An EventBus event between screens: what happened (message) and its data (object).
 */
class ActivityEvent(val message: EventBusEnum, val `object`: Any?)
