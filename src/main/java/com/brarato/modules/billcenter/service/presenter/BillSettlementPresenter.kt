/*
 * Runs each request inside the view's loading block. A bill load hands its reply to
 * createFormReceivable, with the title chosen by hasPay. Both refund loads hand theirs to
 * createFormRefund, with title 0. All three submits share one success path.
 */
package com.brarato.modules.billcenter.service.presenter

import android.app.Activity
import com.brarato.base.utils.toast
import com.brarato.modules.billcenter.service.api.BillService
import com.brarato.modules.billcenter.ui.activity.BaseBillSettlementActivity
import com.brarato.net.Net
import com.brarato.net.loading
import retrofit2.create

/**
 * Loads what a settlement screen shows and sends what it submits; a submit that goes through
 * closes the screen with RESULT_OK.
 */
class BillSettlementPresenter(private val view: BaseBillSettlementActivity) {

    private val service by lazy { Net.jsonRetrofit.create<BillService>() }

    fun getPaymentInfo(paymentId: Int) {
        view.loading {
            // Ids are widened to Long for the service calls.
            val response = service.getPaymentInfo(paymentId.toLong())
            view.showTitleName(response.hasPay)
            view.createFormReceivable(response)
        }
    }

    fun getPaymentRefundInfo(contractId: Int) {
        view.loading {
            val response = service.getPaymentRefund(contractId.toLong())
            // Refund screens always pass 0 to showTitleName, whatever the reply holds.
            view.showTitleName(0)
            view.createFormRefund(response)
        }
    }

    fun getPaymentRefundDepositInfo(contractId: Int) {
        view.loading {
            val response = service.getPaymentRefundDeposit(contractId.toLong())
            view.showTitleName(0)
            view.createFormRefund(response)
        }
    }

    fun submitReceivable(values: HashMap<String, Any>) {
        submit { service.paymentReceived(values) }
    }

    fun submitRefund(values: HashMap<String, Any>) {
        submit { service.paymentRefundReceived(values) }
    }

    fun submitRefundDepositReceived(values: HashMap<String, Any>) {
        submit { service.paymentRefundDepositReceived(values) }
    }

    /**
     * The steps after call() run only if the request returns without throwing, so a failed submit
     * leaves the screen open with its input.
     */
    private fun submit(call: suspend () -> Unit) {
        view.loading {
            call()
            toast("操作成功")
            view.setResult(Activity.RESULT_OK)
            view.finish()
        }
    }
}
