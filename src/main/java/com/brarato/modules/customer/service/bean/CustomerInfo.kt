package com.brarato.modules.customer.service.bean

/**
 * A customer (客源): a would-be tenant, what they look for and the last follow-up.
 */
open class CustomerInfo {
    var id: Int = 0
    var fullName: String = ""
    var mobilePhone: String? = null
    var photoUrlFull: String = ""
    var demandState: Int = 0
    var demandStartPrice: Float = 0f
    var demandEndPrice: Float = 0f
    var demandDistrict: String? = null
    var lastTrackUserName: String? = null
    var lastTrackComment: String? = null
}
