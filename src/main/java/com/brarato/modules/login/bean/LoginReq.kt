package com.brarato.modules.login.bean

/**
 * Body of sys/user-login. loginType 1 signs in with the password, 2 with the SMS code in verifyCode.
 */
data class LoginReq(
    val mobile: String,
    val verifyCode: String,
    val password: String,
    val loginType: Int
)
