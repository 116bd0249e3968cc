/*
 * Serialises the whole ContractParam to JSON and, inside the activity's loading block, sends it to
 * the endpoint chosen by param.action. It then shows a success message and closes the screen with
 * RESULT_OK.
 */
package com.brarato.modules.contract_tenant.model

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.brarato.base.utils.ext.showMsg
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.net.Net
import com.brarato.net.loading

/**
 * Submits a finished contract to the path of its action and closes the screen on success.
 */
class TenantContractModel(private val activity: FragmentActivity, private val param: ContractParam) {

    fun postContract() {
        activity.loading {
            val api = Net.jsonRetrofit.create(ContractApi::class.java)
            val body = Gson().toJsonTree(param) as JsonObject
            // A null contract id becomes 0. Action 2 does not use it and sends parentId instead.
            val id = param.contract.id ?: 0
            when (param.action) {
                0 -> api.newFmContract(body)
                1 -> api.resetFmContract(id, body)
                2 -> api.renewFmContract(param.contract.parentId, body)
                3 -> api.signContract(id, body)
                4 -> api.modifyContract(id, body)
                5 -> api.signFromYFX(body)
            }
            // Action 4 edits an existing contract, so it reports 提交成功; the other actions report
            // 签约成功.
            showMsg(if (param.action == 4) "提交成功" else "签约成功")
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}
