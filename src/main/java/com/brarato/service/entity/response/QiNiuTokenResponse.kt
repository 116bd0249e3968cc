package com.brarato.service.entity.response

/**
 * The upload token for the picture store.
 */
class QiNiuTokenResponse {
    var uptoken: String = ""
}
