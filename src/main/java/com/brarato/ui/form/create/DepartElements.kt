/*
 * Builds the ownership section and returns it without touching any form. A department picker is
 * preselected with the parent of the current employee's own entry in the deepest department level.
 * A two-column picker pairs level-0 entries with the level-1 entries whose parentId points to
 * them, and is preselected with the current employee and that employee's parent entry. The right
 * column is refiltered on each left selection.
 */
package com.brarato.ui.form.create

import com.brarato.base.cache.UserCache
import com.brarato.common.UserManager
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.service.entity.response.PostEmployeeResponse
import com.brarato.ui.form.BranchPickerElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.widget.filterBranch.BranchHelper
import com.brarato.ui.widget.filterBranch.DepartmentBean

class DepartElements {

    companion object {

        fun create(): ArrayList<Element<*>> {
            val list = arrayListOf<Element<*>>()
            list.add(TxtElement.lightTitle("房源归属"))

            val employeeId: Int = UserCache.getEmployeeId()
            //管理部门数据
            val departmentData = UserManager.getDepartLevelWithNoLimit()
            //最后一级部门是自己的
            var branch: DepartmentBean? = null
            // The current employee is found as a deepest-level entry whose originId equals the
            // employee ID as a string.
            val lastLevel = departmentData.last()
            val depart = lastLevel.filter { departmentBean ->
                departmentBean.originId == employeeId.toString()
            }.getOrNull(0)

            // Only parentId from this copy is used afterwards. If no entry matches, branch stays
            // null and the picker starts empty.
            if (depart != null) {
                //last
                val me = DepartmentBean(
                    depart.id,
                    depart.originId,
                    depart.parentId,
                    depart.name,
                    depart.leafFlag,
                    depart.reserve1,
                    depart.reserve2,
                    null
                )

                //修改前面数据 把父部门选中
                for (level in departmentData) {
                    // Every level is scanned, so when several entries share the parent id, the
                    // last one found wins.
                    for (branch_ in level) {
                        if (branch_.id == me.parentId) {
                            branch = DepartmentBean(
                                branch_.id,
                                branch_.originId,
                                branch_.parentId,
                                branch_.name,
                                branch_.leafFlag,
                                branch_.reserve1,
                                branch_.reserve2,
                                BranchHelper.findChildren(branch_.id, departmentData)
                            )
                            // The preselected parent carries its children from findChildren and is
                            // marked selected.
                            branch.setSelected(true)
                        }
                    }
                }
            }


            list.add(
                BranchPickerElement.createInstance("department")
                    .setValue(branch)
                    .setTitle("所属部门")
            )

            val postEmployees = UserManager.getPostEmployees()
            // Before any selection, the right column shows the children of the first level-0
            // entry.
            val leftDefault = postEmployees[1]
                .filter { it.parentId == postEmployees[0][0].id }

            // defValue is the current employee in level 1, and l is its parent in level 0. Both
            // stay null when the employee is absent.
            val defValue = postEmployees[1].filter {
                it.originId == employeeId.toString()
            }.getOrNull(0)

            var l: PostEmployeeResponse? = null
            if (defValue != null) {
                l = postEmployees[0].filter { defValue.parentId == it.id }.getOrNull(0)
            }

            list.add(
                DoublePickerElement.createInstance<PostEmployeeResponse, PostEmployeeResponse>("lendHouseUserId", postEmployees[0])
                    .setLeftOptionToString { it.name }
                    .setRightOptionToString { it.name }
                    .setRightData(leftDefault)
                    .onLeftSelected {
                        // Resets the right options to the children of the newly chosen left entry.
                        it.setRightData(postEmployees[1]
                            .filter { child -> child.parentId == it.leftValue?.id }
                        )
                    }
                    .setDisplayValue { (it.r as PostEmployeeResponse).name }
                    .setValueToServer {
                        // Sends the right-side entry's originId. The map stays empty when nothing
                        // is chosen.
                        val result = it.value
                        HashMap<String, Any?>().apply {
                            if (result != null)
                                put(it.tag, (result.r as PostEmployeeResponse).originId)
                        }
                    }
                    .setValue(DoubleValue.fromLR(l, defValue))
                    .setNoValueDisplayText("请选择")
                    .setTitle("出房管家")
            )
            return list
        }
    }
}
