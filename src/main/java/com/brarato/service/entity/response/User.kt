package com.brarato.service.entity.response

/**
 * The signed-in user as the login calls return it. activityFlag: 0 registered and waiting,
 * 1 active, 1000 registration info still to fill in.
 */
class User {
    var id: Int = 0
    var companyId: Int = 0
    var employeeId: Int = 0
    var superflag: Int = 0
    var userName: String? = null
    var mobilePhone: String? = null
    var photoFull: String? = null
    var activityFlag: Int? = null
    var access_token: String? = null
}
