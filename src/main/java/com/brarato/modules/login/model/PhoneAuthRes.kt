/*
 * Phone authentication result; requestCode and token have no defaults.
 */
package com.brarato.modules.login.model

data class PhoneAuthRes(
    val code: String = "",
    val msg: String = "",
    val requestCode: Int,
    val vendorName: String = "",
    val result: String = "",
    val token: String?
)
