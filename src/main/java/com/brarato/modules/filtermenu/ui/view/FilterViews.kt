/*
 * Builds the branch filter view from the department tree returned by UserManager, and turns the
 * chosen node into request parameters for the server. The activity given to the constructor is
 * kept and used for every view built.
 */
package com.brarato.modules.filtermenu.ui.view

import androidx.fragment.app.FragmentActivity
import com.brarato.common.UserManager
import com.brarato.filter.elements.FilterView
import com.brarato.ui.widget.BranchFilterView
import com.brarato.ui.widget.filterBranch.DepartmentBean

class FilterViews {

    constructor(context: FragmentActivity) {
        activity = context
    }

    private val activity: FragmentActivity

    /**
     * Exactly one key is filled for a chosen node: a department sends its reserve1 as
     * departmentRouter, a user sends its originId as liableUserId, and the other key is null. With
     * no selection both keys are null. A node with an empty name shows the title instead.
     */
    fun createFilterViewBranch(titleName: String = "部门"): FilterView<DepartmentBean> {
        return BranchFilterView.createInstance(activity, 0)
            .setData(UserManager.getDepartLevel())
            .setDisplayValue { bean -> if (bean.name == "") titleName else bean.name }
            .setValueToServer {
                // ids starting with "U" are users, everything else is a department
                hashMapOf(
                    "departmentRouter" to if (it != null && !it.id.startsWith("U")) it.reserve1 else null,
                    "liableUserId" to if (it != null && it.id.startsWith("U")) it.originId else null
                )
            }
            .setTitle(titleName)
            .build()
    }
}
