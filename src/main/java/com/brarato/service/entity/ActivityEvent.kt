package com.brarato.service.entity

import com.brarato.enumpackage.EventBusEnum

/**
 * An EventBus message between a screen's fragments and its activity: what happened and its data.
 */
class ActivityEvent<T>(val message: EventBusEnum, val `object`: T)
