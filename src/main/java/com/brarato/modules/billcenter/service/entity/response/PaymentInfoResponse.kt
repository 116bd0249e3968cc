/*
 * Holds one bill as plain values with defaults, so a field absent from the reply reads as zero or
 * null. As the bill screens read it, hasPay 1 means money to collect and any other value means
 * money to pay.
 */
package com.brarato.modules.billcenter.service.entity.response

/**
 * One bill (GET payment-info/{id}): its amounts, state and the fee items it is made of.
 */
data class PaymentInfoResponse(
    val id: Int = 0,
    val contractId: Int = 0,
    val paymentType: Int = 0,
    val typeName: String? = null,
    val hasPay: Int = 0,
    val status: Int = 0,
    val payment: Double = 0.0,
    val paid: Double = 0.0,
    val unpaid: Double = 0.0,
    val rentAmount: Double = 0.0,
    val deadLine: String? = null,
    val nextRemindDate: String? = null,
    val customerName: String? = null,
    val mobilePhone: String? = null,
    val address: String? = null,
    val noticeId: Int = 0,
    val actionType: Int = 0,
    val remStatus: Int = 0,
    val remCount: Int = 0,
    val rentReminderWay: Int? = null,
    val splitStatus: Int = 0,
    val canSplit: Int = 0,
    val splitList: List<SplitListBean>? = null,
    val prList: List<PrListBean>? = null
) {
    /**
     * One fee item of the bill. Its id becomes the fee row's index when the bill is edited, and
     * unpaid above 0 decides whether it gets a collect row.
     */
    data class PrListBean(
        val id: Int = 0,
        val typeId: Int = 0,
        val typeName: String? = null,
        val amount: Double = 0.0,
        val paid: Double = 0.0,
        val unpaid: Double = 0.0
    )
}
