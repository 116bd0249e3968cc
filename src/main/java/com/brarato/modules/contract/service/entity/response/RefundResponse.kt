/*
 * Refund items plus the payment id, bank id, payee and account number, each nullable.
 */
package com.brarato.modules.contract.service.entity.response

import com.brarato.service.entity.response.Refund

class RefundResponse {
    var prList: List<Refund>? = null
    var paymentId: Int? = null
    var bankId: Int? = null
    var payee: String? = null
    var accountNo: String? = null
}
