package com.brarato.modules.contract_tenant.element

import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.formatNum
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.bean.BillViewBean
import com.brarato.modules.contract_tenant.bean.ScattCon

/**
 * 账单预览: the bills the contract will make, period by period. Ticking a bill marks it and the
 * ones before it as already received; the value is (how many are ticked, those bills).
 */
class ViewBillElement(tag: String) : Element<Pair<Int, List<BillViewBean>?>>(tag, R.layout.element_bill_view) {

    /** The bills shown, the deposit first when the contract has one. */
    var adapterData: List<BillViewBean> = emptyList()
        private set

    private var isThirdPay = false

    init {
        setTitle("账单明细")
        // The server takes the received amount and the periods paid in part (none here).
        setValueToServer { element ->
            val bills = element.value?.second ?: emptyList()
            Pair<Number?, ArrayList<ScattCon>>(bills.mapNotNull { it.payment?.amount }.sum(), ArrayList())
        }
    }

    fun setOriginData(list: List<BillViewBean>, isAddDeposit: Boolean, isThirdPay: Boolean) {
        adapterData = list
        this.isThirdPay = isThirdPay
        setTitle(if (isAddDeposit) "账单明细(含押金)" else "账单明细")
        reload()
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.titleTxt).text = title
        val billList = helper.itemView.findViewById<LinearLayout>(R.id.billList)
        billList.removeAllViews()
        val ticked = value?.first ?: 0
        adapterData.forEachIndexed { index, bean ->
            billList.addView(CheckBox(context).apply {
                text = "${bean.typeName ?: "第${index + 1}期"}  ${bean.startDate ?: ""}~${bean.endDate ?: ""}  ${bean.amount.formatNum()}元"
                isChecked = index < ticked
                setOnClickListener {
                    val end = if (index < ticked) index else index + 1
                    value = Pair(end, adapterData.take(end))
                }
            })
        }
    }
}
