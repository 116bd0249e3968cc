/*
 * Carries only the current user's activityFlag, which stays null when unset.
 */
package com.brarato.service.entity.response

/**
 * 当前用户信息
 */
class UserInfoResponse {
    var activityFlag: Int? = null
}
