package com.brarato.ui.widget.filterBranch

import java.io.Serializable

/**
 * A department (or, with an id starting with "U", an employee) of the department tree, with its
 * children and whether it is the selected one on its level.
 */
data class DepartmentBean(
    val id: String,
    val originId: String,
    val parentId: String,
    val name: String,
    val leafFlag: Int,
    val reserve1: String,
    val reserve2: String,
    val childs: List<DepartmentBean>?
) : Serializable {

    private var selected = false

    fun isSelected() = selected

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }
}
