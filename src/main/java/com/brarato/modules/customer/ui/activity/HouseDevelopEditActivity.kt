/*
 * Edits a lead's owner name, phone and address. The lead arrives as JSON in the intent and
 * prefills the form. Save checks the rules, sends the non-null values with PUT and, on success,
 * closes with RESULT_OK.
 */
package com.brarato.modules.customer.ui.activity

import android.app.Activity
import android.os.Bundle
import com.brarato.R
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.model.Element
import com.brarato.form.rule.Rule
import com.brarato.modules.customer.service.api.HouseDevelopService
import com.brarato.modules.customer.service.bean.HouseDevelopInfo
import com.brarato.net.Net
import com.brarato.net.callback.enqueue
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.form.InputElement
import com.brarato.ui.widget.BottomButton
import com.google.gson.Gson

/**
 * 编辑房源开发: the owner's name and phone and the house address of a lead, given as JSON under
 * HouseDevelopDetailActivity.INFO.
 */
class HouseDevelopEditActivity : BaseForm2Activity() {

    /**
     * Parsed once, on first use in onCreate, and reused by save for the lead's id.
     */
    private val info: HouseDevelopInfo by lazy {
        Gson().fromJson(intent.getStringExtra(HouseDevelopDetailActivity.INFO), HouseDevelopInfo::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("编辑房源")
        // Only the phone row has a rule; name and address may stay empty.
        val elements = arrayListOf<Element<*>>(
                InputElement.text("name").setHint("请输入业主姓名").setTitle("业主姓名").setValue(info.name),
                InputElement.phone("phone").setHint("请输入手机号").setRequiredTitle(true)
                        .addRule(Rule.required("请输入手机号")).setTitle("手机号").setValue(info.phone),
                InputElement.text("address").setHint("请输入地址").setTitle("地址").setValue(info.address)
        )
        form.replaceElements(elements)
        // If mainButton is null, no save action is wired.
        findViewById<BottomButton>(R.id.bottomBtn).mainButton?.apply {
            text = "保存"
            setOnClickListener { save() }
        }
    }

    private fun save() {
        // Stops on any failing rule, such as an empty phone.
        if (form.extIsNotValid()) return
        @Suppress("UNCHECKED_CAST")
        val values = form.getValues(false).filterValues { it != null } as Map<String, Any>
        // Passing this ties the request to the activity's lifecycle. The screen closes only in the
        // success callback.
        Net.rxRetrofit.create(HouseDevelopService::class.java).edit(info.id, values).enqueue(this) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
