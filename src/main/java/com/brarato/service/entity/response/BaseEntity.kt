package com.brarato.service.entity.response

/**
 * A whole-list reply wrapped as {"data": [...]}, with the row count.
 */
class BaseEntity<T> {
    var data: MutableList<T> = mutableListOf()
    var count: Int = 0
}
