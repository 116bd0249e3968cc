package com.brarato.modules.house.share.ui.activity

import com.brarato.modules.house.share.service.entity.ImageSelectBean

/**
 * Orders chosen pictures the way they were chosen.
 */
class OnConfirmComparator : Comparator<ImageSelectBean> {
    override fun compare(a: ImageSelectBean, b: ImageSelectBean): Int = a.selectedOrder.compareTo(b.selectedOrder)
}
