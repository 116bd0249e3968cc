/*
 * Hosts a tenant contract screen. On creation it wires the two buttons and runs eight loading
 * tasks in parallel, then builds a form chosen by the bag's action code. The preview and next
 * buttons both read the contract result from that form, and a template id returned by preview is
 * carried into later steps. Pressing next fetches company info and runs ContractChecker. It then
 * either opens a bill screen or posts the contract directly.
 */
package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.fillArgs
import com.brarato.ext.push
import com.brarato.ext.setVisible
import com.brarato.form.helper.Form
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ContractBag
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.form.tenant.BaseContractForm
import com.brarato.modules.contract_tenant.form.tenant.ModifyForm
import com.brarato.modules.contract_tenant.form.tenant.NewForm
import com.brarato.modules.contract_tenant.form.tenant.RenewForm
import com.brarato.modules.contract_tenant.form.tenant.ResetForm
import com.brarato.modules.contract_tenant.form.tenant.SignForm
import com.brarato.modules.contract_tenant.form.tenant.YFXForm
import com.brarato.modules.contract_tenant.model.ContractCallback
import com.brarato.modules.contract_tenant.model.ContractChecker
import com.brarato.modules.contract_tenant.model.TenantContractModel
import com.brarato.modules.contract_tenant.model.TopUpType
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.service.entity.response.CompanyInfoResponse

import faraday.pushFlutter
import faraday.bridge.FlutterRoute

import kotlinx.android.synthetic.main.activity_new_contract.*
import kotlinx.coroutines.async

// 租客合同界面，按action创建对应的表单
class TenantContractActivity : BaseActivity(), ContractCallback {

    override fun buildView(): Int = R.layout.activity_new_contract

    /**
     * Built lazily from the launching intent, so it is first read inside loadData, once the intent
     * is available.
     */
    private val data by lazy { ContractBag(intent) }

    /**
     * Stays null until every loading task has finished, and also for unknown action codes; both
     * button handlers then return without doing anything.
     */
    private var form: BaseContractForm? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        nextBtn.setOnClickListener { onNextClick() }
        previewBtn.setOnClickListener { previewContract() }
        loadData()
    }

    // 租客电子合同预览的模板id，需要让后面的步骤使用同一个
    private var contractTemplateId: Int? = null

    // 并行加载，依次等待全部完成后再创建表单
    private fun loadData() = loading {
        // All eight deferreds are started before any await, so they run concurrently; awaiting
        // them in order still only continues after the slowest one completes.
        listOf(
            async { task1(data.params) },
            async { task2(data.signTo) },
            async { task3(data.showOnline) },
            async { task4(data.showBankAuth) },
            async { task5() },
            async { task6(data.params) },
            async { task7() },
            async { task8() }
        ).forEach { it.await() }
        createForm()
    }

    // 根据action选择模块
    private fun createForm() {
        val proxy = Form(this, recycleView)
        // For example, action 3 builds a SignForm; any code outside 0 to 5 leaves form null.
        form = when (data.action) {
            0 -> NewForm(this, proxy, data, this)
            1 -> ResetForm(this, proxy, data, this)
            2 -> RenewForm(this, proxy, data, this)
            3 -> SignForm(this, proxy, data, this)
            4 -> ModifyForm(this, proxy, data, this)
            5 -> YFXForm(this, proxy, data, this)
            else -> null
        }
        form?.onPurchase(::toPurchase)
        // Without a form, this is treated as having no next step, so the toolbar shows the plain
        // title and the button shows data.nextButton.
        onNextStepChange(form?.hasNextStep() ?: false)
        // Without a form, the default of true leaves the preview button visible.
        previewBtn.setVisible(form?.isOnline() ?: true)
    }

    // 是否显示下一步下的签约步骤
    override fun onNextStepChange(hasNext: Boolean) {
        if (hasNext) {
            // A title such as "X" becomes "X(1/2)", marking the bill screen as step two.
            setToolbar("${data.title}(1/2)")
            nextBtn.text = "下一步:账单"
        } else {
            setToolbar(data.title)
            nextBtn.text = data.nextButton
        }
    }

    // 是否显示合同预览按钮
    override fun onTypeChange(isOnline: Boolean) {
        previewBtn.setVisible(isOnline)
    }

    // 跳转到套餐购买页
    private fun toPurchase(type: TopUpType) {
        pushFlutter(FlutterRoute.PurchaseHomePage(type.id))
    }

    private fun previewContract() {
        val result = form?.result ?: return
        // This overrides the form's template id only when an earlier preview recorded one;
        // otherwise the form's own value is kept.
        contractTemplateId?.let { result.contract.contractTemplateId = it }
        ContractPreview.show(this, result) {
            // 记录预览使用的模板id
            contractTemplateId = it
        }
    }

    private fun onNextClick() {
        val result = form?.result ?: return
        // Unlike preview, this always assigns, so a null here clears any template id the form had
        // set.
        result.contract.contractTemplateId = contractTemplateId
        loading {
            // Company info is fetched fresh on each click, inside the loading scope.
            val company = Net.jsonRetrofit.create(ContractApi::class.java).getCompanyInfo()
            checkNext(data.companyAuthed, company, result)
        }
    }

    private fun checkNext(
        companyAuthed: Boolean,
        company: CompanyInfoResponse,
        result: ContractParam
    ) {
        ContractChecker(this)
            .checkAll(companyAuthed, company, result, ::nextStep) {
                // This second lambda passed to checkAll moves focus to the form's ID number input
                // inside the list.
                form?.focusIdNumInput(recycleView)
            }
    }

    // 所有参数都校验完毕后，进入签约或账单
    private fun nextStep(result: ContractParam) {
        // rentType为2时，押金类型固定为99
        if (result.contract.rentType == 2) {
            // This runs only after the checks pass, so the checker sees the original deposit type.
            result.contract.depositType = 99
        }
        // 签约,检查是否需要账单
        if (form?.hasNextStep() == true) {
            // Only RESULT_OK from the bill screen closes this screen with RESULT_OK; any other
            // result leaves the user here to edit.
            push(Intent(this, ViewBillActivity::class.java).fillArgs("values" to result)) { code, _ ->
                if (code == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        } else {
            // With no bill step, the contract is posted straight from this screen.
            TenantContractModel(this, result).postContract()
        }
    }
}
