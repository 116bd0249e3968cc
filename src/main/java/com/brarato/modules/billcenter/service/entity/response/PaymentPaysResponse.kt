package com.brarato.modules.billcenter.service.entity.response

/**
 * The payments recorded on a bill (GET payment-pays?paymentId).
 */
data class PaymentPaysResponse(
    val list: List<PayBean>? = null
) {
    data class PayBean(
        val typeName: String? = null,
        val amount: Double = 0.0,
        val payTime: String? = null
    )
}
