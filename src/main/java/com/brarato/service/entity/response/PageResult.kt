package com.brarato.service.entity.response

/**
 * One page of a list answer: the rows, the page asked for and the totals the lists show.
 */
class PageResult<T> {
    var data: MutableList<T>? = null
    var pageNum: Int = 1
    var count: Int = 0
    var totalSum: Int = 0
    var parameter: Int = 0
}
