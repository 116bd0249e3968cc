package com.brarato.modules.customer.service.bean

/**
 * One follow-up (跟进) of a lead: what was noted, by whom and when.
 */
data class FollowUpInfoResponse(
        var comment: String = "",
        var userName: String = "",
        var createTime: String = ""
)
