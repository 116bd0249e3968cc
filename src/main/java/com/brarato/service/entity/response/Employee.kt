/*
 * An employee record: a numeric id plus two nullable name fields.
 */
package com.brarato.service.entity.response

/**
 * 雇员
 */
class Employee {
    var employeeId: Int = 0
    var firstName: String? = null
    var userName: String? = null
}
