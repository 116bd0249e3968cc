package com.brarato.service.entity.response

/** An overdue or due bill, one row of the notice list; isCheck/isCheckShow are the row's selection state. */
class NoticeResponse {
    var billType: Int = 0
    var firstName: String? = null
    var typeName: String? = null
    var noticeDate: String? = null
    var noticeDayStr: String? = null
    var noticePeriod: Int = 0
    var address: String? = null
    var amount: Double = 0.0
    var isCheckShow: Boolean = false
    var isCheck: Boolean = false
}
