package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import com.brarato.base.utils.ext.showMsg
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.net.Net
import kotlinx.coroutines.CoroutineScope

/** The work of the booking screen's submit: creates the booking and closes the screen on success. */
class ReserveSubmit(private val param: ContractParam, private val activity: Activity) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Net.jsonRetrofit.create(ContractApi::class.java).reserveContract(param)
        showMsg("预定成功")
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
