package com.brarato.ui.widget.filterBranch

import com.brarato.service.entity.response.DepartLevel

object BranchHelper {

    /**
     * The nodes whose parent is parentId, each with its own children, from the level-by-level
     * department lists.
     */
    fun findChildren(parentId: String, levels: List<List<DepartLevel>>): List<DepartmentBean> =
        levels.flatten().filter { it.parentId == parentId }.map {
            DepartmentBean(it.id, it.originId, it.parentId, it.name, it.leafFlag, it.reserve1, it.reserve2,
                findChildren(it.id, levels))
        }
}
