/*
 * Loads and submits a refund for the contract id in the intent. mPaymentType picks the title, the
 * presenter load call and the presenter submit call: 4 and 7 share one path, 11 has its own, and
 * any other value does nothing. createFormRefund stores the response, and the form reports removed
 * ids into delIdList through its callback. submit does nothing until a response is stored; it
 * turns each "_dispose" item into a kept entry or a deleted id.
 */
package com.brarato.modules.billcenter.ui.activity

import com.brarato.ext.getInt
import com.brarato.form.ext.extIsNotValid
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.service.entity.response.PaymentRefundResponse
import com.brarato.modules.billcenter.service.presenter.BillSettlementPresenter
import com.brarato.modules.billcenter.ui.form.CreateBillRefundForm

class BillRefundActivity : BaseBillSettlementActivity() {

    /**
     * Both values are -1 when the extra is missing, and a paymentType of -1 reaches only the empty
     * else branches.
     */
    private val mContractId: Int by lazy { intent.getInt("contractId", -1) }
    private val mPaymentType: Int by lazy { intent.getInt("paymentType", -1) }
    /**
     * Sent as delPrmIdList and filled both by the form callback and by zero-amount items. The set
     * is never cleared, so ids stay across repeated submits.
     */
    private val delIdList = HashSet<Long>()

    private var mResponse: PaymentRefundResponse? = null

    override fun showTitleName(hasPay: Int) {
        setToolbar(
                when (mPaymentType) {
                    4, 7 -> "退款"
                    11 -> "退定"
                    else -> "未知"
                }
        )
    }

    override fun getPaymentInfo() {
        when (mPaymentType) {
            4, 7 -> mPresenter.getPaymentRefundInfo(mContractId)
            11 -> mPresenter.getPaymentRefundDepositInfo(mContractId)
            else -> {
            }
        }
    }

    override fun createFormReceivable(response: PaymentInfoResponse) {

    }

    override fun createFormRefund(response: PaymentRefundResponse) {
        mResponse = response
        // Payable items are shown only for types 4 and 7, not for 11.
        val showPayableItems = mPaymentType == 4 || mPaymentType == 7
        CreateBillRefundForm().create(mForm, response, showPayableItems) { delIdList.add(it) }
    }

    override fun submit() {
        if (mForm.extIsNotValid()) return

        // Nothing happens until createFormRefund has stored a response.
        mResponse?.let {
            val values = mForm.getValues(true)
            val prList = ArrayList<PaymentRefundResponse.PrListBean>()
            values.keys.forEach {
                if (it.endsWith("_dispose")) {
                    val item = values[it] as PaymentRefundResponse.PrListBean
                    // The check is an exact comparison with 0.0. For example, an item with amount
                    // 0.0 and id 15 adds 15 to delIdList. A nonzero item with localTypeId 2 has
                    // its id set to 0 in place before it is kept.
                    if (item.amount != 0.0) {
                        if (item.localTypeId == 2) item.id = 0
                        prList.add(item)
                    } else {
                        delIdList.add(item.id)
                    }
                }
            }
            if (values.containsKey("total_amount")) {
                values.remove("total_amount")
            }

            // The iterator's remove avoids ConcurrentModificationException while the map is being
            // walked.
            values.iterator().apply {
                while (hasNext()) {
                    if (next().key.endsWith("_dispose")) {
                        remove()
                    }
                }
            }
            values["prList"] = prList
            values["delPrmIdList"] = delIdList
            values["contractId"] = it.contractId
            values["paymentId"] = it.paymentId
            values["rentConType"] = it.rentConType
            values["ifNowPay"] = 1

            submit(values)
        }
    }

    private fun submit(values: HashMap<String, Any>) {
        when (mPaymentType) {
            4, 7 -> mPresenter.submitRefund(values)
            // Uses the same type split as getPaymentInfo, so loading and submitting go to matching
            // presenter calls.
            11 -> mPresenter.submitRefundDepositReceived(values)
            else -> {
            }
        }
    }
}
