package com.brarato.service.entity

/**
 * One row of the global search: a house (its address) or a contract (tenant or owner and the
 * house), with the id to open it by.
 */
class SearchResult {
    var id: Int = 0
    var name: String = ""
    var address: String = ""
    var phone: String? = null
}
