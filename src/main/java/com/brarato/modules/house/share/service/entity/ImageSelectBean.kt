package com.brarato.modules.house.share.service.entity

/**
 * A share picture offered for selection: whether it is chosen and, when it is, in which turn
 * (selectedOrder counts up from 1 across selections).
 */
data class ImageSelectBean(val image: String) {
    var isSelected = false
    var selectedOrder = 0
}
