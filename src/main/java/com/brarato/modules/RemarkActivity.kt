/*
 * Shows a one-field form holding the passed remark and returns the edited text to the caller.
 */
package com.brarato.modules

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.getString
import com.brarato.ext.onClick
import com.brarato.form.helper.Form
import com.brarato.form.model.TextAreaElement
import kotlinx.android.synthetic.main.activity_simple_form.*

/**
 * Edits one remark (extras title, remark, hint) and hands it back as the "remark" extra on 保存.
 */
class RemarkActivity : BaseActivity() {

    private lateinit var form: Form

    override fun buildView() = R.layout.activity_simple_form

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a title extra the toolbar reads 备注.
        setToolbar(intent.getString("title", "备注"))
        form = Form(this, recyclerView)
        // The hint and the starting text come from the hint and remark extras.
        val remark = TextAreaElement.createInstance("remark").setHint(intent.getString("hint"))
        remark.setValue(intent.getString("remark"))
        form.replaceElements(listOf(remark))
        saveBtn.onClick {
            // The text is read back by the remark tag; a missing element or a value that is not a
            // String goes back as null.
            setResult(Activity.RESULT_OK, Intent().putExtra("remark", form.getElementByTag("remark")?.value as? String))
            finish()
        }
    }
}
