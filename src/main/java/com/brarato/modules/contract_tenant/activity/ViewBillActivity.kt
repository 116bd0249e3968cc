/*
 * Shows a bill preview for the contract passed in the intent, and posts that contract once the
 * user confirms. onCreate builds the form first, then requests the payment preview, because the
 * success handler reads the form's elements. The handler fills the bill element and wires
 * listeners so that the bill range, the pay type and the paid amount all drive the received-amount
 * text and its tip. The button copies form values into the contract, uploads any proof images and
 * then posts it. The form's refresh callback swaps the contract's single scattCon and requests the
 * preview again.
 */
package com.brarato.modules.contract_tenant.activity

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.NumberUtils
import com.brarato.ext.formatNum
import com.brarato.ext.onClick
import com.brarato.ext.setVisible
import com.brarato.form.ext.extIsNotValid
import com.brarato.image.ImageManager
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.BillViewBean
import com.brarato.modules.contract_tenant.bean.ContractInfo
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.bean.PreviewPaymentResponse
import com.brarato.modules.contract_tenant.bean.ScattCon
import com.brarato.modules.contract_tenant.form.ViewBillForm
import com.brarato.modules.contract_tenant.model.TenantContractModel
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.ui.form.ImageSelectorElement
import faraday.utils.convertToServerImage
import kotlinx.coroutines.launch

class ViewBillActivity : BaseActivity() {
    /**
     * Set from the intent in onCreate, then changed in place by getPaymentList, onRefresh and
     * dealData, so the posted contract carries all of these edits.
     */
    internal lateinit var contractParam: ContractParam

    private lateinit var form: ViewBillForm

    /**
     * Sum of payment amounts inside the selected bill range; kept so that switching the pay type
     * back to 3 can show it again.
     */
    private var receivedAmount = 0f
    /**
     * Stored under the key "isFirstEditBill", with true returned until another Boolean is saved.
     */
    private var isFirstEditBill by PrefDelegate(true)

    override fun buildView() = R.layout.activity_view_bill

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("账单预览(2/2)")
        // The cast throws if the "values" extra is missing or of another type.
        contractParam = intent.getSerializableExtra("values") as ContractParam

        // onRefresh is passed as the form's refresh callback, so a refresh re-runs getPaymentList.
        form = ViewBillForm(
            findViewById(R.id.recyclerView),
            contractParam, this::onRefresh
        )
        form.create()

        val btnDone: Button = findViewById(R.id.btn_create)
        btnDone.onClick {
            dealData()
        }

        getPaymentList(contractParam.contract)

        isFirstEditBill = true
    }

    private fun getPaymentList(params: ContractInfo) {
        // This writes to the contract itself, so the posted contract keeps 4 unless dealData later
        // resets it to 0.
        params.scattType = 4

        loading {
            val api = Net.jsonRetrofit.create(ContractApi::class.java)
            val response = api.getPaymentList(params)
            getPaymentListSucceed(response)
        }
    }

    internal fun getPaymentListSucceed(r: PreviewPaymentResponse) {
        // A null preview list leaves the form and totals untouched.
        r.paymentPreviewList?.let {
            form.viewBillElement?.run {
                // 设置已到账金额的范围, default value
                value = Pair(0, arrayListOf<BillViewBean>())

                // Deposit handling follows hasDeposit == 1, and third-party handling follows a pay
                // type whose first value is 3.
                setOriginData(
                    it,
                    isAddDeposit = r.hasDeposit == 1,
                    isThirdPay = this@ViewBillActivity.form.payTypeElement?.value?.first == 3
                )

                this.valueChange {
                    // The range's first value is an end index: with 2, rows 0 and 1 are taken, and
                    // any of them without a payment is skipped.
                    val range = it.value
                    range?.first?.let { endIndex ->
                        val payments = adapterData
                            // 索引从0开始，end参数表示到第end-1个索引
                            .filterIndexed { index, bean -> index < endIndex }
                            // 只取有payment的账单
                            .filter { bean -> bean.payment != null }
                        // reduce throws on an empty list, so the empty case returns here with a
                        // zero amount.
                        if (payments.isEmpty()) {
                            receivedAmount = 0f
                            // 圈选项为第三方代收，设置相应的值
                            if (this@ViewBillActivity.form.payTypeElement?.value?.first == 3) {
                                findViewById<TextView>(R.id.tv_received).text = "0"
                                findViewById<LinearLayout>(R.id.ll_tip).setVisible(false)
                            }
                            return@valueChange
                        }

                        val amount = payments.map { it.payment!! }.map { it.amount }.reduce { acc, d -> acc + d }
                        receivedAmount = amount

                        if (this@ViewBillActivity.form.payTypeElement?.value?.first == 3) {
                            findViewById<TextView>(R.id.tv_received).text = amount.formatNum()
                            findViewById<LinearLayout>(R.id.ll_tip).setVisible(true)
                        }
                    }
                }
            }

            // For type 3 the stored receivedAmount is shown; otherwise the paid field's value is
            // shown, with the tip visible only when the amount is non-zero.
            form.payTypeElement?.valueChange {
                if (it.value?.first == 3) {
                    // 圈选为第三方代收
                    findViewById<TextView>(R.id.tv_received).text = receivedAmount.formatNum()
                    findViewById<LinearLayout>(R.id.ll_tip).setVisible(receivedAmount != 0f)
                } else {
                    // 对于用户输入到账金额
                    val paid = form.paidElement?.value ?: 0f
                    findViewById<TextView>(R.id.tv_received).text = paid.formatNum()
                    findViewById<LinearLayout>(R.id.ll_tip).setVisible(paid != 0f)
                }
            }
            form.paidElement?.onValueChange { paid ->
                // 首先判断是否为第三方代收，是的话，直接return，不需要再给到账金额赋值，否则赋值
                if (form.payTypeElement?.value?.first == 3) return@onValueChange

                val amount = paid ?: 0f
                findViewById<TextView>(R.id.tv_received).text = amount.formatNum()
                findViewById<LinearLayout>(R.id.ll_tip).setVisible(amount != 0f)
            }

            // 设置押金的金额
            val scatt = contractParam.contract.scattCon
            if (!scatt.isNullOrEmpty()) {
                // The deposit comes from the first payment of entry 1 when hasDeposit is 1, else
                // of entry 0; a list too short gives null.
                scatt.first().amount = it.getOrNull(if (r.hasDeposit == 1) 1 else 0)?.payments?.first()?.amount
            }

            // An empty preview list shows 0.
            findViewById<TextView>(R.id.tx_total_price).text =
                NumberUtils.formatNum(it.map { it.amount }.reduceOrNull { acc, d -> acc + d } ?: 0f)
        }
    }

    private fun dealData() {
        if (form.form.extIsNotValid()) return
        val value = form.form.getValues(false)
        (value["paid"] as Float?)?.let {
            contractParam.contract.paid = it
        }
        (value["paidType"] as Int?)?.let {
            contractParam.contract.paidType = it
        }
        (value["billList"] as Pair<Number?, ArrayList<ScattCon>>?)
            ?.let {
                // paidType was assigned just above, so this check sees the form's new value; under
                // type 3, paid becomes the range value.
                if (contractParam.contract.paidType == 3) {
                    contractParam.contract.paid = it.first?.toFloat()
                }

                // An empty list keeps the current scattCon.
                if (it.second.isNotEmpty()) {
                    contractParam.contract.scattCon = it.second
                }
            }
        (value["receType"] as Int?)?.let {
            contractParam.contract.receType = it
        }
        contractParam.contract.scattCon.let {
            // price is copied from amount for each entry; with no entries, scattType falls back to
            // 0 instead of the 4 set for the preview.
            if (!it.isNullOrEmpty()) {
                it.forEach {
                    it.price = it.amount
                }
            } else {
                contractParam.contract.scattType = 0
            }
        }
        // Images are uploaded before postContract, so the post includes their server form; an
        // empty selection keeps the earlier proofImages.
        launch {
            (form.form.getElementByTag("proofImages") as? ImageSelectorElement)
                ?.value
                ?.let {
                    if (it.isNotEmpty()) {
                        contractParam.contract.proofImages = ImageManager.uploadAsync("bill_proof", it)
                            .map { it.convertToServerImage() }
                    }
                }
            val model = TenantContractModel(this@ViewBillActivity, contractParam)
            model.postContract()
        }
    }

    private fun onRefresh(v: ScattCon?) {
        // The current list is cleared in place; when v is null the contract keeps this empty list
        // for the new request.
        contractParam.contract.scattCon?.let {
            it.clear()
        }
        if (v != null) {
            contractParam.contract.scattCon = arrayListOf(v)
        }
        // 重新计算账单
        getPaymentList(contractParam.contract)
    }
}
