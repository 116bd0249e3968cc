package com.brarato.service.entity.response

/**
 * 职务与雇员: the first list holds the posts, the second the employees, whose parentId is the id
 * of their post and originId their employee id.
 */
class PostEmployeeResponse {
    var id: String = ""
    var originId: String = ""
    var parentId: String = ""
    var name: String = ""
}
