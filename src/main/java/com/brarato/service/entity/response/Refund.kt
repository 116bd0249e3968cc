package com.brarato.service.entity.response

/**
 * One item settled when a booking is cancelled: a bill type, an amount and whether it was paid (hasPay 1).
 */
class Refund {
    var typeId: Int? = null
    var type: PreferencesResponse.BillListBean? = null
    var amount: Float? = null
    var hasPay: Int? = null

    /** The item as the server takes it; null while the type or the amount is missing. */
    fun server(): Server? {
        val id = type?.ID ?: typeId ?: return null
        val a = amount ?: return null
        return Server(id, a, hasPay)
    }

    class Server(val typeId: Int, val amount: Float, val hasPay: Int?)
}
