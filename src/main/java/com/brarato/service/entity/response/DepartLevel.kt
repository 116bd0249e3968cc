package com.brarato.service.entity.response

/**
 * One node of the department tree, listed level by level. A node whose id starts with "U" is an
 * employee (originId is the employee id); reserve1 is the department route, reserve2 the full
 * name path.
 */
class DepartLevel {
    var id: String = ""
    var originId: String = ""
    var parentId: String = ""
    var name: String = ""
    var leafFlag: Int = 0
    var reserve1: String = ""
    var reserve2: String = ""
}
