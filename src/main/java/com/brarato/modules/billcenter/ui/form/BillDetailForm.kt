/*
 * Builds a read-only list of elements from a bill and its payments and puts them into one Form.
 * The owner can register a callback that runs when the contract page opened from the header
 * closes, and calls destroy when done.
 */
package com.brarato.modules.billcenter.ui.form

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.ext.push
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.TextElement
import com.brarato.modules.billcenter.constant.BillStatus
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.service.entity.response.PaymentPaysResponse
import faraday.bridge.FlutterRoute
import faraday.newContainer
import java.io.Serializable

/**
 * The bill detail: the amount still due on top, then the bill's amounts and dates, its fee items
 * and the payments recorded on it.
 */
class BillDetailForm(private val activity: Activity, recyclerView: RecyclerView) {

    private val form = Form(activity, recyclerView)
    /**
     * Null until setOnRefresh is called; the contract page still opens, but nothing reloads.
     */
    private var onRefresh: (() -> Unit)? = null

    fun setOnRefresh(onRefresh: () -> Unit) {
        this.onRefresh = onRefresh
    }

    fun create(info: PaymentInfoResponse, pays: PaymentPaysResponse) {
        val elements = ArrayList<Element<*>>()
        elements.add(
            AmountHeadElement("amount")
                .setStatus(
                    BillStatus.getName(info.status),
                    if (info.status == BillStatus.TODO) R.color.alert else R.color.fontLight
                )
                .setAddress(info.address)
                .setContractVisible(info.contractId != 0)
                .onContractDetail { toContract(info.contractId) }
                .setTitle(if (info.hasPay == 1) "待收金额" else "待付金额")
                .setValue(money(info.unpaid))
        )
        elements.add(TextElement.disable("账单类型", info.typeName ?: ""))
        elements.add(TextElement.disable("账单金额", money(info.payment)))
        elements.add(TextElement.disable(if (info.hasPay == 1) "已收金额" else "已付金额", money(info.paid)))
        elements.add(TextElement.disable("最晚付款日", info.deadLine ?: ""))
        // The next-reminder row appears only when the bill has that date.
        info.nextRemindDate?.let { elements.add(TextElement.disable("下期提醒日期", it)) }
        elements.add(TextElement.disable("客户", info.customerName ?: ""))
        info.prList?.forEach {
            // An item of 500 with 200 still open reads 500.00（未结 200.00）.
            elements.add(TextElement.disable(it.typeName ?: "", "${money(it.amount)}（未结 ${money(it.unpaid)}）"))
        }
        pays.list?.forEach {
            // Each payment is labelled by its time and its type, and either part is blank when
            // missing.
            elements.add(TextElement.disable("${it.payTime ?: ""} ${it.typeName ?: ""}", money(it.amount)))
        }
        form.replaceElements(elements)
    }

    /**
     * The contract detail is a Flutter page; the bill is loaded again when it closes.
     */
    private fun toContract(contractId: Int) {
        val route = FlutterRoute.ContractDetailPage(contractId, 0)
        val intent = activity.newContainer(route.routeName, route.routeArguments as Serializable, true)
        activity.push(intent) { _, _ -> onRefresh?.invoke() }
    }

    fun destroy() {
        form.onDestroy()
    }

    companion object {
        /**
         * Always two decimals, so 1234.5 gives 1234.50 and 0.0 gives 0.00. The decimal separator
         * follows the default locale.
         */
        fun money(amount: Double): String = String.format("%.2f", amount)
    }
}
