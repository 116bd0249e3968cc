package com.brarato.service.entity

import com.brarato.enumpackage.EventBusEnum

/**
 * An EventBus message for the search screen: which kind it is and the picked position.
 */
class FragmentSearchEvent(val message: EventBusEnum) {
    var position: Int = 0
}
