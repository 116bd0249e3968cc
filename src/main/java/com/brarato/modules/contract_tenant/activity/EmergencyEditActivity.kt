/*
 * Edits a tenant's emergency contact through a two-field form, name and mobile, both required.
 * Save validates, writes the values into the same Emergency object and returns it as RESULT_OK
 * under the key it arrived with. Leaving by back sets no result.
 */
package com.brarato.modules.contract_tenant.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.rule.Rule
import com.brarato.modules.contract_tenant.bean.Emergency
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement

/**
 * 紧急联系人: edits the extra "emergency" and returns it.
 */
class EmergencyEditActivity : BaseActivity() {

    override fun buildView(): Int = R.layout.activity_simple_form

    private val form by lazy { Form(this, findViewById<RecyclerView>(R.id.recyclerView)) }

    /**
     * With no extra, a new Emergency is used, so the form starts empty instead of failing.
     */
    private val emergency by lazy { intent.getSerializableExtra("emergency") as Emergency? ?: Emergency() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("紧急联系人")
        form.replaceElements(listOf(
            DividerElement.gap(),
            InputElement.text("contactName1").setHint("请输入").setTitle("姓名")
                .setValue(emergency.contactName1).setRequiredTitle(true)
                .addRule(Rule.required("请输入紧急联系人姓名")),
            InputElement.phone("contactMobile1").setHint("请输入").setTitle("手机号码")
                .setValue(emergency.contactMobile1).setRequiredTitle(true)
                .addRule(Rule.required("请输入紧急联系人手机号"))
        ))
        findViewById<TextView>(R.id.saveBtn).setOnClickListener { onSave() }
    }

    private fun onSave() {
        // A failed required rule stops the save, and the screen stays open.
        if (form.extIsNotValid()) return
        val values = form.getValues(false)
        // The values map is keyed by the element tags set in onCreate.
        emergency.contactName1 = values["contactName1"] as String?
        emergency.contactMobile1 = values["contactMobile1"] as String?
        setResult(RESULT_OK, Intent().putExtra("emergency", emergency))
        finish()
    }
}
