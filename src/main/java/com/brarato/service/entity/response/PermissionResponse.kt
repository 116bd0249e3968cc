package com.brarato.service.entity.response

/**
 * 权限码. The code "SUPER" grants every permission.
 */
class PermissionResponse {
    var codeList: List<String>? = null
    var discountType: Int? = null
}
