/*
 * Runs the flow that cancels a reservation. On create it hides the bottom button, fetches the
 * refund details for the booking, builds the revoke form from them, and only then shows the
 * button. Confirming checks the form, gathers the refund entries into a list, and adds the booking
 * and payee fields from the fetched response. It then uploads the proof images, posts the
 * cancellation, asks the Flutter side to refresh the reservation list, and returns RESULT_OK.
 */
package com.brarato.modules.reserve.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.brarato.R
import com.brarato.base.utils.toast
import com.brarato.ext.getInt
import com.brarato.form.ext.extIsNotValid
import com.brarato.image.ImageManager
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.service.entity.response.RefundResponse
import com.brarato.modules.reserve.api.ReserveService
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.service.entity.response.Refund
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.form.create.CreateRevokeForm
import com.brarato.ui.widget.BottomButton
import faraday.utils.NotificationKey
import faraday.utils.notifyFlutter

class ReserveCancelActivity : BaseForm2Activity() {

    private var refundResponse: RefundResponse? = null

    internal val bookId by lazy {
        intent.getInt("bookId")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbar("撤销预定")
        // The button stays hidden until getReFound has built the form, so confirmation is only
        // reachable once refundResponse is set.
        findViewById<BottomButton>(R.id.bottomBtn).visibility = View.GONE
        findViewById<BottomButton>(R.id.bottomBtn).mainButton?.apply {
            text = "确认撤销"
        }

        findViewById<BottomButton>(R.id.bottomBtn).setOnMainClick {
            clickOnSure()
        }

        getReFound(bookId)

    }

    private fun getReFound(id: Int) {
        loading {
            refundResponse =
                Net.jsonRetrofit.create(ReserveService::class.java)
                    .refund(id)
            CreateRevokeForm.create(form, refundResponse)
            findViewById<BottomButton>(R.id.bottomBtn).visibility = View.VISIBLE
        }
    }

    private fun clickOnSure() {
        if (form.extIsNotValid()) {
            return
        }

        val values = form.getValues(justDirty = false)

        // Each form value whose key contains "refund" is cast to Refund, and its non-null server()
        // result is added to the list. For example, two refund fields give up to two entries under
        // "prList". The cast throws if such a key holds some other type.
        ArrayList<Refund.Server>().apply {
            values.keys.forEach { key ->
                if (key.contains("refund")) {
                    val refund = values[key] as Refund
                    refund.server()?.let { add(it) }
                }
            }
        }.also { values["prList"] = it }

        // The booking id goes in as contractId, and the account fields are copied from the
        // response fetched on create.
        values["contractId"] = bookId
        values["paymentId"] = refundResponse?.paymentId
        values["bankId"] = refundResponse?.bankId
        values["payee"] = refundResponse?.payee
        values["accountNo"] = refundResponse?.accountNo

        loading {
            // This runs inside the same loading block as the request, so the cancellation is
            // posted only after the upload call returns.
            ImageManager.uploadFormImage("proofImages", "bill_proof", values)

            Net.jsonRetrofit.create(ContractService::class.java)
                .bolt(bookId, values)

            "撤销成功".toast()
            notifyFlutter(NotificationKey.RefreshReserveList)

            // RESULT_OK tells the calling screen that the cancellation succeeded.
            setResult(Activity.RESULT_OK)
            finish()
        }

    }

}
