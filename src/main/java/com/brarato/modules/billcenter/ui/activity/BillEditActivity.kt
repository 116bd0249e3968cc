/*
 * Loads the bill by paymentId and builds one fee row per item plus a deadline picker. It keeps a
 * running total in tx_bill_amount as prices change, and on save posts the rows and the deadline to
 * editBill.
 */
package com.brarato.modules.billcenter.ui.activity

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.toast
import com.brarato.common.UserManager
import com.brarato.ext.getInt
import com.brarato.ext.toDate
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.Element
import com.brarato.modules.billcenter.service.api.BillService
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.service.entity.litepal.Feature
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.FeeItemElement
import com.brarato.ui.form.model.FeeItem
import com.brarato.ui.form.rule.FeeItemRule

/**
 * The screen the bill detail's "编辑" opens (extras paymentId, contractId, paymentType): the bill's
 * fee items as the add-bills screen shows them (the index of each is the item's id) and its
 * deadline. Saving replaces them on the bill, which drops its split setting, and closes with
 * RESULT_OK.
 */
class BillEditActivity : BaseActivity() {

    /**
     * Read on first use; a missing extra gives 0.
     */
    private val paymentId by lazy { intent.getInt("paymentId", 0) }

    private lateinit var form: Form

    override fun buildView() = R.layout.activity_add_bill

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("编辑账单")
        form = Form(context, findViewById(R.id.recyclerView))
        findViewById<Button>(R.id.btn_finish).setOnClickListener { save() }
        // The form stays empty until the bill arrives.
        loading {
            initForm(Net.jsonRetrofit.create(BillService::class.java).getPaymentInfo(paymentId.toLong()))
        }
    }

    private fun initForm(info: PaymentInfoResponse) {
        // Bill types and accounts are offered together as the options of every fee row.
        val types = UserManager.billList() + UserManager.accounts()
        val elements = ArrayList<Element<*>>()
        elements.add(DividerElement.gap())
        info.prList?.forEach { item ->
            elements.add(FeeItemElement.createElement("bill_${item.id}")
                .onPriceChange { showTotal() }
                .setOptions(types)
                .setHint("必填")
                .setValue(FeeItem(item.id, Feature().apply { id = item.typeId; name = item.typeName ?: "" }, item.amount.toFloat()))
                .addRule(FeeItemRule(0f, "费用金额需大于0", "请填写费用金额")))
        }
        elements.add(DividerElement.gap())
        // The picker starts empty when the bill has no deadline or the deadline cannot be parsed.
        elements.add(DatePickerElement.createInstance("deadLine").setTitle("最晚付款日")
            .apply { info.deadLine?.toDate()?.let { setValue(it) } })
        form.replaceElements(elements)
        // Shows the total of the loaded items at once, before any price changes.
        showTotal()
    }

    /**
     * Walks every element and keeps only FeeItem values, so the gap dividers and the date picker
     * drop out.
     */
    private fun feeItems() = form.iterator().asSequence().mapNotNull { it.value as? FeeItem }.toList()

    private fun showTotal() {
        // A missing price counts as 0, so items of 100.5 and 200 show 总额：300.5 元.
        findViewById<TextView>(R.id.tx_bill_amount).text = "总额：${feeItems().sumOf { (it.price ?: 0f).toDouble() }.toFloat()} 元"
    }

    private fun save() {
        // Stops before sending when any rule fails, such as an amount that is not above 0.
        if (form.extIsNotValid()) return
        // Each row sends its index as the item id, so edited items keep the ids they were loaded
        // with.
        val prList = feeItems().map { mapOf("id" to it.index, "typeId" to it.type.getID(), "amount" to it.price) }
        // A deadline with no value is sent as an empty string.
        val body = mapOf("deadLine" to (form.getValues(false)["deadLine"] ?: ""), "prList" to prList)
        loading {
            Net.jsonRetrofit.create(BillService::class.java).editBill(paymentId, body)
            toast("修改成功")
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
