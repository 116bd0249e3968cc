package com.brarato.modules.customer.service.bean

import java.io.Serializable

/**
 * A landlord lead (房源开发): the owner, the house and where the lead stands. sourceType 1 is a
 * lead of one's own (it can be given up), any other value a public one (it can be taken).
 */
open class HouseDevelopInfo : Serializable {
    var id: Int = 0
    var name: String = ""
    var phone: String? = null
    var address: String? = null
    var houseModelStr: String = ""
    var houseStateStr: String = ""
    var status: Int = 0
    var statusStr: String = ""
    var sourceType: Int = 0
    var lastTrackComment: String? = null
}
