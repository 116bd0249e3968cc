/*
 * Shows the details fetched for the "id" extra in a form, and drives two buttons whose actions
 * depend on whether the record is confirmed. Each onStart calls getIntegratedContractInfo. On
 * success it stores the response, refills the form, recomputes isConfirmed and relabels the
 * buttons. On failure it shows empty_view, and tapping that view retries. The click handlers read
 * the stored response and isConfirmed, so before the first load succeeds they take the confirmed
 * branches with a null response. Every action first passes a permission check through
 * hasPermission or requireOneOf.
 */
package com.brarato.modules.reserve.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.fillArgs
import com.brarato.ext.getInt
import com.brarato.ext.hasPermission
import com.brarato.ext.push
import com.brarato.ext.requireOneOf
import com.brarato.form.helper.Form
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.service.entity.response.IntegratedContractResponse
import com.brarato.modules.contract_tenant.model.ContractAction
import com.brarato.net.Net
import com.brarato.net.callback.enqueue
import com.brarato.ui.form.create.CreateBookInfoForm
import kotlinx.android.synthetic.main.activity_book_info.*

class ReserveDetailActivity : BaseActivity() {
    // Read lazily from the launching intent. It keys both the fetch and the arguments passed to
    // ReserveCancelActivity.
    private val bookId by lazy { intent.getInt("id") }
    private val form by lazy { Form(this, recyclerView) }
    // The same map is passed to CreateBookInfoForm.create on every fill, so it is reused across
    // reloads.
    private val values = HashMap<String, Any?>()
    private var response: IntegratedContractResponse? = null
    // Starts true, so taps before the first successful load go to signContract and
    // cancelConfirmed.
    private var isConfirmed = true
    var recordId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("预定详情")
        empty_view.setOnClickListener {
            getIntegratedContractInfo()
        }
        btn_sign.setOnClickListener {
            if (isConfirmed)
                signContract()
            else
                sendAgain()
        }
        btn_revoke.setOnClickListener {
            if (isConfirmed)
                cancelConfirmed()
            else
                cancelUnConfirmed()
        }

    }

    override fun onStart() {
        super.onStart()
        // Runs each time the screen returns to the foreground, so the data reloads after
        // ReserveCancelActivity or the contract flow closes.
        getIntegratedContractInfo()
    }

    /**
     * 再次发送
     */
    private fun sendAgain() {
        hasPermission("FMCONRFIRM_D", R.string.tip_no_revoke_resend_permission) {
            TipDialog(this).show("确认操作", "是否再次发送邀请短信?") {
                getIntegratedContractInfo()
            }
        }
    }

    /**
     * 未确认取消预定
     */
    private fun cancelUnConfirmed() {
        hasPermission("FMCONRFIRM_D", R.string.tip_no_revoke_reverse_permission) {
            TipDialog(this).show("确认操作", "是否确认取消邀请?") {
                finish()
            }
        }
    }

    /**
     * 签约
     */
    private fun signContract() {
        requireOneOf("FMCONINFO_A", "FMCONINFO_AO") {
            // With no loaded response, or a null contract, the ?. chain skips the action without
            // any message.
            response?.contract?.apply {
                ContractAction.reserve(
                    this@ReserveDetailActivity,
                    bizType,
                    houseId,
                    roomId,
                    id
                )
            }
        }
    }

    /**
     * 确认预定后撤销
     */
    private fun cancelConfirmed() {
        requireOneOf("FMCONINFOY_D", "FMCONINFOY_T") {
            // A null response or contract compares unequal to 0f and falls to the else branch.
            // Only an exactly zero paid amount gets the plain confirmation dialog.
            if (response?.contract?.paid == 0f) {
                TipDialog(this).show("确认操作", "是否确认撤销预定?") {
                    finish()
                }
            } else {
                // Closes this screen only when the cancel screen returns RESULT_OK. Otherwise
                // onStart reloads the data.
                push(Intent(this, ReserveCancelActivity::class.java).fillArgs("bookId" to bookId)) { resultCode, _ ->
                    if (resultCode == RESULT_OK) finish()
                }
            }
        }
    }

    private fun getIntegratedContractInfo() {
        Net.rxRetrofit.create(ContractService::class.java)
            .integratedContract(bookId)
            .enqueue(this, ::getContractInfoSucceed) {
                empty_view.visibility = View.VISIBLE
            }
    }

    private fun getContractInfoSucceed(response: IntegratedContractResponse) {
        this.response = response
        empty_view.visibility = View.GONE
        // Throws if the response has no contract, and this check runs before fillForm.
        val contract = response.contract!!
        fillForm(response)
        // Only status 2 counts as confirmed. Any other value selects the resend and
        // cancel-invitation paths.
        isConfirmed = contract.preConcertStatus == 2//是否确认
        recordId = contract.recordId
        btn_sign.text = if (isConfirmed) "签约" else "再次发送"
        btn_revoke.text = if (isConfirmed) "撤销" else "取消邀请"
        // Unconfirmed records skip setButtonStatus, so the buttons keep whatever visibility and
        // clickability an earlier load left.
        if (isConfirmed) {
            setButtonStatus(btn_revoke, contract.btnBolt)
            setButtonStatus(btn_sign, contract.btnCreate)
        }
    }

    private fun fillForm(r: IntegratedContractResponse) {
        CreateBookInfoForm.create(form, r, values)
    }

    // Maps 1 to shown and clickable, 2 to gone, and 3 to shown but not clickable. Any other code
    // leaves the button unchanged. Because status 1 sets VISIBLE again, a reload can bring back a
    // button that status 2 hid.
    private fun setButtonStatus(button: Button?, status: Int) {
        when (status) {
            1 -> {
                button?.visibility = View.VISIBLE
                button?.isClickable = true
            }
            2 -> {
                button?.visibility = View.GONE
            }
            3 -> {
                button?.visibility = View.VISIBLE
                button?.isClickable = false
            }
        }
    }

    override fun buildView(): Int {
        return R.layout.activity_book_info
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the form after the base class teardown.
        form.onDestroy()
    }
}
