/*
 * Mutable Serializable holder for one device lock authorization. Numeric codes such as authType,
 * openType and status sit beside matching display strings, and start and end are Long values with
 * text forms alongside. Every field defaults to zero or null.
 */
package com.brarato.modules.meter.service.entity

import java.io.Serializable

class DeviceLockAuthResponse : Serializable {
    var authId: Int = 0
    var autherName: String? = null
    var authType: Int = 0
    var authTypeStr: String? = null
    var deleteFlag: Int = 0
    var enabledAuthFlag: Int = 0
    var end: Long = 0
    var endStr: String? = null
    var frozenFlag: Int = 0
    var icCard: String? = null
    var name: String? = null
    var openType: Int = 0
    var openTypeStr: String? = null
    var parentAuthId: Int = 0
    var password: String? = null
    var phone: String? = null
    var start: Long = 0
    var startStr: String? = null
    var status: Int = 0
    var statusStr: String? = null
    var updateFlag: Int = 0
}
