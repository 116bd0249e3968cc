/*
 * Holds one emergency contact's name and mobile number, both nullable.
 */
package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

/**
 * 紧急联系人
 */
class Emergency : Serializable {
    var contactName1: String? = null
    var contactMobile1: String? = null
}
