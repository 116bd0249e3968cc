/*
 * Reads booking context from a JSON string intent extra, fetches blocked dates and a rent price,
 * then builds a reservation form and hands its result to ReserveSubmit. All the lazy fields parse
 * values from that one JSON object. getData runs the two requests one after the other inside a
 * single loading block. createForm is registered to run when that block completes, so it must cope
 * with either response still being null. Submitting works only after the form exists and yields a
 * non-null param.
 */
package com.brarato.modules.contract_tenant.activity

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.getInt
import com.brarato.ext.getString
import com.brarato.ext.toJsonObject
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.bean.PriceResponse
import com.brarato.modules.contract_tenant.form.reserve.ReserveForm
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.service.entity.response.CommonResponse

class ReserveCreateActivity : BaseActivity() {

    private val json: JsonObject by lazy { intent.getString("data").toJsonObject() }
    private val bizType by lazy { json.getInt("bizType") ?: 0 }//1house 2room
    private val houseId by lazy { json.getInt("houseId") ?: 0 }
    private val roomId by lazy { json.getInt("roomId") ?: 0 }
    /**
     * Written by getDisableDates and read by createForm. It stays null until that request returns.
     */
    private var disableDates: CommonResponse<ShieldDatesResponse>? = null
    /**
     * Written by getPrice. It is passed to the form as is, so it may be null.
     */
    private var price: PriceResponse? = null

    private val form by lazy {
        ReserveForm(this, findViewById<RecyclerView>(R.id.recycleView))
    }

    override fun buildView(): Int = R.layout.activity_reserve

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("创建预定")
        findViewById<TextView>(R.id.nextBtn).setOnClickListener { submit() }
        getData()
    }

    /**
     * Both requests share one loading block. getPrice starts only after getDisableDates returns.
     */
    private fun getData() {
        loading {
            getDisableDates()
            getPrice()
        }.invokeOnCompletion { createForm() }
    }

    private suspend fun getDisableDates() {
        val map = hashMapOf(
            "bizType" to bizType, "billType" to 1
        )
        // Blocked dates are looked up by room only when bizType is 2. Any other value, including
        // the default 0, uses houseId.
        val id = if (bizType == 2) roomId else houseId
        val api = Net.jsonRetrofit.create(ContractApi::class.java)
        disableDates = api.shieldDates(id, map)
    }

    private suspend fun getPrice() {
        val api = Net.jsonRetrofit.create(ContractApi::class.java)
        // Both ids are always sent, even when one of them defaulted to 0.
        price = api.getRentPrice(houseId, roomId)
    }

    /**
     * Pre-fills the contract and flatmate parts of a fresh ContractParam from the intent JSON and
     * the cached employee id. The form then edits these values.
     */
    private fun createForm() {
        val param = ContractParam()
        param.contract.houseId = houseId
        param.contract.roomId = roomId
        param.contract.bizType = bizType
        param.contract.buildingId = json.getInt("buildingId") ?: 0
        param.contract.addressFull = json.getString("addressFull")
        param.contract.sginUserId = UserCache.employeeId
        param.contract.paidType = 2
        param.contract.sendMsg = 0
        param.flatmate.firstName = json.getString("fullName")
        param.flatmate.mobilePhone = json.getString("mobilePhone")

        // Only the data payload of the blocked-dates response reaches the form. It is null if that
        // response is null.
        form.create(param, price, disableDates?.data)
    }

    private fun submit() {
        // A null result means the form produced nothing to submit, and nothing is sent.
        form.getResult { param ->
            param?.let { loading(block = ReserveSubmit(it, this)) }
        }
    }
}
