package com.brarato.service.entity.response

/**
 * The authorization types a lock offers ({"data": [...]}); providerCode names the lock's maker.
 */
class LockAuthTypeResponse {
    var data: List<LockAuthType> = emptyList()

    class LockAuthType {
        var id: Int = 0
        var name: String? = null
        var providerCode: String? = null
    }
}
