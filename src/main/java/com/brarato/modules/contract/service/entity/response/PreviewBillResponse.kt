package com.brarato.modules.contract.service.entity.response

/**
 * The bills a contract's terms would make (ContractService.previewBill), one per rent period.
 */
class PreviewBillResponse {
    var title: String = ""
    var startDate: String = ""
    var endDate: String = ""
    var deadLine: String = ""
    var amount: Float = 0f
}
