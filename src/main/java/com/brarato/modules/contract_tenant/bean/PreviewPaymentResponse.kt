package com.brarato.modules.contract_tenant.bean

/**
 * 账单预览: hasDeposit 1 means the first entry is the deposit.
 */
class PreviewPaymentResponse {
    var hasDeposit: Int = 0
    var paymentPreviewList: List<BillViewBean>? = null
}
