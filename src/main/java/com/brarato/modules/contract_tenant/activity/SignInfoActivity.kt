/*
 * Lets the user edit a ContractInfo passed in as a serializable intent extra: its signer, signing
 * date and contract type. The edited object is returned to the caller as the activity result. Each
 * form element writes into info as its value changes. onSave then reads the date and type back
 * from the form and overwrites those two fields before finishing. Renewals, where tagId is 5 and
 * parentId is positive, lock the type picker.
 */
package com.brarato.modules.contract_tenant.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.build
import com.brarato.ext.format
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.PickerElement
import com.brarato.modules.contract_tenant.bean.ContractInfo
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.ui.form.DividerElement

class SignInfoActivity : BaseActivity() {

    private val form by lazy {
        Form(this, findViewById<RecyclerView>(R.id.recyclerView))
    }
    private val info by lazy { intent.getSerializableExtra("ContractInfo") as ContractInfo }
    override fun buildView(): Int = R.layout.activity_simple_form

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("签约信息")
        createForm()
        findViewById<TextView>(R.id.saveBtn).setOnClickListener { onSave() }
    }

    private fun isRenew(): Boolean {
        // A contract counts as a renewal only if it is tagged 5 and has a parent contract.
        return info.tagId == 5 && info.parentId > 0
    }

    private fun createForm() = form.build {
        +DividerElement.gap()

        +EmployeeElement().apply {
            // The current signer is preselected by matching ids. If none matches, the element
            // starts empty.
            val employee = employees.firstOrNull { it.employeeId == info.sginUserId }
            title = "签约人"
            value = employee
            // Clearing the signer stores 0.
            valueChange { info.sginUserId = it.value?.employeeId ?: 0 }
        }

        +DatePickerElement.createInstance("date").apply {
            title = "签约时间"
            value = info.actSginTime.toDate()
            valueChange { info.actSginTime = it.value!!.format() }
        }

        +PickerElement.createInstance<Int>("type").apply {
            title = "合同类型"
            // For a renewal the picker shows 5 and is disabled. Otherwise it shows the stored
            // tagId.
            value = if (isRenew()) 5 else info.tagId
            // A cleared selection falls back to 1.
            valueChange { info.tagId = it.value ?: 1 }
            disable(isRenew())
            decoration = false
            options = listOf(1, 5, 10, 15)
            // Any value outside the four options, such as 0, shows the "please select" label.
            optionToString = {
                when (it) {
                    1 -> "新签"
                    5 -> "续租"
                    10 -> "转租"
                    15 -> "换房"
                    else -> "请选择"
                }
            }
        }
    }

    fun onSave() {
        val values = form.getValues(false)
        val date = values["date"]
        val type = values["type"]

        info.actSginTime = date as String
        info.tagId = type as Int

        // The result goes back under the same "ContractInfo" key it was read from, so the caller
        // can pick it up the same way.
        Intent().apply {
            putExtra("ContractInfo", info)
            setResult(RESULT_OK, this)
            showMsg("保存成功")
            finish()
        }
    }

}
