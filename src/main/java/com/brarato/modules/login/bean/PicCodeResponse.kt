package com.brarato.modules.login.bean

/**
 * 图形验证码: the PNG as base64 and the id that the SMS request sends back with the typed code.
 */
class PicCodeResponse {
    var uniqueId: String? = null
    var imgBase64Str: String? = null
}
