/*
 * Shows a read-only rule screen. It reads the valid-day count and the opening state from the
 * launching intent and renders them as one tip sentence in a form, with the save button hidden
 * because nothing here can be edited.
 */
package com.brarato.modules.contract_tenant.activity

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.getInt
import com.brarato.ext.setVisible
import com.brarato.form.helper.Form
import com.brarato.ui.form.TipElement

/**
 * 闲鱼约 rules: how long the waiting orders stay valid (extras checkStatus, effectiveDays).
 */
class XianyuRuleActivity : BaseActivity() {

    override fun buildView(): Int = R.layout.activity_simple_form

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("闲鱼约规则")
        findViewById<TextView>(R.id.saveBtn).setVisible(false)
        val days = intent.getInt("effectiveDays")
        // Only a checkStatus of exactly 1 picks the opened wording; every other value picks the
        // not-opened one.
        val checked = intent.getInt("checkStatus") == 1
        Form(this, findViewById<RecyclerView>(R.id.recyclerView)).replaceElements(listOf(
            TipElement("rule").setTitle(
                (if (checked) "闲鱼约已开通。" else "闲鱼约未开通。") +
                    "闲鱼约订单须在${days}天内签约，逾期订单自动取消。"
            )
        ))
    }
}
