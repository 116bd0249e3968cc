package com.brarato.service.entity.response

/**
 * A list reply wrapped as {"data": [...]}.
 */
class CommonResponse<T> {
    var data: MutableList<T> = mutableListOf()
}
