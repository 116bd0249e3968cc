package com.brarato.ui.widget

import android.content.Context
import android.os.Bundle
import com.brarato.base.utils.toast
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.common.UserManager
import com.brarato.filter.models.Convert
import com.brarato.ui.widget.filterBranch.DepartmentBean

class BranchDialog(context: Context, private val sureCallback: BranchFilterView.OnSureCallBack) : BaseDialog(context) {

    private val branchView by lazy {
        BranchFilterView.createInstance(context, 1)
    }

    private var value: DepartmentBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(branchView)
        branchView.setSureCallBack {
            // A selection with children is accepted only when child index 1 has an id starting
            // with "U". Otherwise a toast is shown and the dialog stays open. A null selection or
            // one with fewer than two children passes straight through.
            val childs = it?.childs
            if (childs != null && childs.size > 1) {
                val branch = childs[1]
                if (!branch.id.startsWith("U")) {
                    "请选择最后一级部门或个人".toast()
                    return@setSureCallBack
                }
            }
            // Dismiss comes before the callback, so the callback sees a closed dialog.
            dismiss()
            sureCallback.onSure(it)
        }
        val filterView = branchView.setData(UserManager.getDepartLevelWithNoLimit())
        filterView?.setDisplayValue(Convert<DepartmentBean, String> { it.reserve2 })
                ?.build()
        // Re-applies any value stored by setValue before onCreate, after setData has loaded the
        // tree.
        branchView.value = value
        branchView.refresh()

    }

    /**
     * Can be called before or after the dialog is shown. The value is kept so that onCreate
     * applies it again.
     */
    fun setValue(departmentBean: DepartmentBean?) {
        this.value = departmentBean
        branchView.value = departmentBean
        branchView.refresh()
    }
}
