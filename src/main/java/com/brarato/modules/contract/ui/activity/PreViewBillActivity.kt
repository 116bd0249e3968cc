/*
 * Reads the "values" extra, posts it to ContractService.previewBill and lists the returned bills.
 * The adapter is attached before the request starts, so rows appear as soon as the reply is set.
 */
package com.brarato.modules.contract.ui.activity

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.service.entity.response.PreviewBillResponse
import com.brarato.net.Net
import com.brarato.net.callback.enqueue
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 账单预览: the bills the contract form's "values" would make, one row per period.
 */
class PreViewBillActivity : BaseActivity() {

    private val adapter = object : BaseQuickAdapter<PreviewBillResponse, BaseViewHolder>(R.layout.item_paid_by_bill) {
        override fun convert(helper: BaseViewHolder, item: PreviewBillResponse) {
            // Each row shows the title, then the period and due date, then the amount as a float
            // after ¥, so 1500 appears as ¥1500.0.
            helper.setText(R.id.nameTxt, item.title)
                    .setText(R.id.timeTxt, "${item.startDate} 至 ${item.endDate}，${item.deadLine} 前付")
                    .setText(R.id.amountTxt, "¥${item.amount}")
        }
    }

    override fun buildView(): Int = R.layout.activity_preview_bill

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("账单预览")
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        @Suppress("UNCHECKED_CAST")
        val values = intent.getSerializableExtra("values") as HashMap<String, Any>
        Net.rxRetrofit.create(ContractService::class.java).previewBill(values).enqueue(this) {
            // The reply's data becomes the adapter's whole list, replacing any earlier rows.
            adapter.setNewData(it.data)
        }
    }
}
