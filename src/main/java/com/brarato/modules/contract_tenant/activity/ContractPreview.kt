/*
 * Splits into choosing a template (show) and rendering it (preview). show skips the choice when
 * the contract already carries a template id. Otherwise it loads the templates for conTemplateType
 * and calls onTemplate only when one is picked here. preview writes the id into the caller's
 * ContractParam before serialising it, so the choice travels with the contract.
 */
package com.brarato.modules.contract_tenant.activity

import android.app.AlertDialog
import android.webkit.WebView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.net.Net
import com.brarato.net.loading

/**
 * 合同预览: the contract filled into one of the company's templates. The template is asked for
 * the first time only; its id goes back to the caller for the next previews and the submit.
 */
object ContractPreview {

    fun show(activity: TenantContractActivity, result: ContractParam, onTemplate: (Int?) -> Unit) {
        val chosen = result.contract.contractTemplateId
        if (chosen != null) {
            preview(activity, result, chosen)
            return
        }
        activity.loading {
            val models = Net.jsonRetrofit.create(ContractApi::class.java)
                .previewModelList(hashMapOf("contractType" to result.contract.conTemplateType))
            // With no template, the preview uses a null id. Exactly one template is used without
            // asking. Two or more open a picker whose position indexes models.
            when (models.size) {
                0 -> preview(activity, result, null)
                1 -> {
                    onTemplate(models[0].id)
                    preview(activity, result, models[0].id)
                }
                else -> SinglePicker(activity, models.map { it.name ?: "" })
                    .show { position: Int, _: String ->
                        onTemplate(models[position].id)
                        preview(activity, result, models[position].id)
                    }
            }
        }
    }

    private fun preview(activity: TenantContractActivity, result: ContractParam, templateId: Int?) {
        result.contract.contractTemplateId = templateId
        activity.loading {
            val body = Gson().toJsonTree(result) as JsonObject
            val html = Net.jsonRetrofit.create(ContractApi::class.java).previewContract(body).html ?: ""
            val web = WebView(activity)
            // A null html becomes an empty page. The close button has no listener and simply
            // dismisses the dialog.
            web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
            AlertDialog.Builder(activity).setTitle("合同预览").setView(web).setPositiveButton("关闭", null).show()
        }
    }
}
