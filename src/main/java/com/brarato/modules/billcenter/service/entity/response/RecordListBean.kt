package com.brarato.modules.billcenter.service.entity.response

/** One fee record of a bill's particulars. */
class RecordListBean {
    var typeName: String? = null
    var hasPay: Int = 0
    var amount: Double = 0.0
    var duration: String? = null
    var paySource: Int = 0
    var unitFee: Float = 0f
    var unit: String? = null
    var costStr: String? = null
}
