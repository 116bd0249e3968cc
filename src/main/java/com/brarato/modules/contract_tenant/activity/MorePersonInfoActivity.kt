/*
 * Edits three optional tenant details, email, employer and ID address, in a form without rules.
 * Save writes them into the same FlatMateInfo and returns it under its original key as RESULT_OK.
 */
package com.brarato.modules.contract_tenant.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.form.helper.Form
import com.brarato.modules.contract_tenant.bean.FlatMateInfo
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement

/**
 * 更多信息 of the tenant. Edits the extra "FlatMateInfo" and returns it.
 */
class MorePersonInfoActivity : BaseActivity() {

    override fun buildView(): Int = R.layout.activity_simple_form

    private val form by lazy { Form(this, findViewById<RecyclerView>(R.id.recyclerView)) }

    /**
     * A missing or wrongly typed extra throws on first use in onCreate.
     */
    private val mate by lazy { intent.getSerializableExtra("FlatMateInfo") as FlatMateInfo }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("更多信息")
        form.replaceElements(listOf(
            DividerElement.gap(),
            InputElement.text("email").setHint("选填").setTitle("邮箱").setValue(mate.email),
            InputElement.text("company").setHint("选填").setTitle("工作单位").setValue(mate.company),
            InputElement.text("idNumAddress").setHint("选填").setTitle("证件地址").setValue(mate.idNumAddress)
        ))
        findViewById<TextView>(R.id.saveBtn).setOnClickListener { onSave() }
    }

    private fun onSave() {
        val values = form.getValues(false)
        // Each value is cast to String? and replaces the old field, even when the form returns
        // null for it.
        mate.email = values["email"] as String?
        mate.company = values["company"] as String?
        mate.idNumAddress = values["idNumAddress"] as String?
        setResult(RESULT_OK, Intent().putExtra("FlatMateInfo", mate))
        // Nothing is sent back when the user leaves without saving, since no result is set on that
        // path.
        finish()
    }
}
