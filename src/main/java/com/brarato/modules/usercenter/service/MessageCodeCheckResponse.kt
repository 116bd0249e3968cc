/*
 * Holds the three integer fields returned by a message-code check.
 */
package com.brarato.modules.usercenter.service

data class MessageCodeCheckResponse(
    var status: Int,
    var exist: Int,
    var userType: Int
)
