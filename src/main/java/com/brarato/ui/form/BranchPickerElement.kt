/*
 * Opens a single-choice list of departments when the row is tapped and enabled, and stores the
 * chosen department as the value. The row displays the department's name and sends its id under
 * the element's tag. The list is rebuilt from the stored department levels on each tap.
 */
package com.brarato.ui.form

import com.brarato.R
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.common.UserManager
import com.brarato.form.model.BasePickerElement
import com.brarato.ui.widget.filterBranch.BranchHelper
import com.brarato.ui.widget.filterBranch.DepartmentBean

/**
 * A department picker: the departments of the company's tree (employees left out); the
 * department's id goes to the server.
 */
class BranchPickerElement private constructor(tag: String) : BasePickerElement<DepartmentBean?>(tag, R.layout.lib_form_item_select) {

    private var picker: SinglePicker<String>? = null

    init {
        setDisplayValue { it?.name.orEmpty() }
        setValueToServer { hashMapOf(it.tag to it.value?.id) }
        onClick { if (!isDisabled) showPicker() }
    }

    private fun showPicker() {
        val levels = UserManager.getDepartLevelWithNoLimit()
        // Ids starting with "U" are employees and are skipped; each remaining department carries
        // its children, found in the full levels.
        val departments = levels.flatten().filter { !it.id.startsWith("U") }.map {
            DepartmentBean(it.id, it.originId, it.parentId, it.name, it.leafFlag, it.reserve1, it.reserve2,
                BranchHelper.findChildren(it.id, levels))
        }
        // With no matching current value, the selection index passed is -1.
        val picker = SinglePicker(context, departments.map { it.name })
            .setSelection(departments.indexOfFirst { it.id == value?.id })
        picker.show { position, _ -> value = departments[position] }
        this.picker = picker
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a picker still open when the form is destroyed.
        picker?.dismiss()
    }

    companion object {
        fun createInstance(tag: String) = BranchPickerElement(tag)
    }
}
