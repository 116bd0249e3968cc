package com.brarato.modules.contract.service.entity.response

/**
 * A single key and value; the contract preview gives its page's address as v.
 */
class KVResponse {
    var k: String? = null
    var v: String? = null
}
