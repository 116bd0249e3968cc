/*
 * Holds a contract's refund and the fee items it is made of.
 */
package com.brarato.modules.billcenter.service.entity.response

/**
 * A contract's refund (GET contracts/{id}/refund and refund-deposit).
 */
data class PaymentRefundResponse(
    val contractId: Int = 0,
    val paymentId: Int = 0,
    val rentConType: Int = 0,
    val prList: List<PrListBean>? = null
) {
    /**
     * id and amount are var, so an item can be changed in place after loading.
     */
    data class PrListBean(
        var id: Long = 0,
        val typeId: Int = 0,
        val typeName: String? = null,
        var amount: Double = 0.0,
        val localTypeId: Int = 0
    )
}
