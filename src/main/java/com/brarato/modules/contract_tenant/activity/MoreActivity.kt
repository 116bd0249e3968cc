/*
 * Edits the contract's supplementary terms and remark through two optional fields. Save copies
 * them into the same ContractInfo object without validation and returns it as RESULT_OK.
 */
package com.brarato.modules.contract_tenant.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.form.helper.Form
import com.brarato.modules.contract_tenant.bean.ContractInfo
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement

/**
 * 更多: the contract's supplementary terms and remark. Edits the extra "ContractInfo" and
 * returns it.
 */
class MoreActivity : BaseActivity() {

    override fun buildView(): Int = R.layout.activity_simple_form

    private val form by lazy { Form(this, findViewById<RecyclerView>(R.id.recyclerView)) }

    /**
     * Unlike the emergency screen there is no fallback: a missing extra throws on first use in
     * onCreate.
     */
    private val info by lazy { intent.getSerializableExtra("ContractInfo") as ContractInfo }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("更多")
        form.replaceElements(listOf(
            DividerElement.gap(),
            InputElement.text("addTerms").setHint("选填").setTitle("补充条款").setValue(info.addTerms),
            InputElement.text("remark").setHint("选填").setTitle("备注").setValue(info.remark)
        ))
        findViewById<TextView>(R.id.saveBtn).setOnClickListener { onSave() }
    }

    private fun onSave() {
        val values = form.getValues(false)
        // Values are read back by the same tags the elements were created with.
        info.addTerms = values["addTerms"] as String?
        info.remark = values["remark"] as String?
        setResult(RESULT_OK, Intent().putExtra("ContractInfo", info))
        // Finishing right after setResult hands the edited object back to the caller.
        finish()
    }
}
