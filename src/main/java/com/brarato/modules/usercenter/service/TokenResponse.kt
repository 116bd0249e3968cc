package com.brarato.modules.usercenter.service

/**
 * The new token from sys/refresh_token.
 */
class TokenResponse {
    var access_token: String? = null
}
