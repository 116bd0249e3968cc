package com.brarato.modules.contract_tenant.bean

import android.content.Intent
import com.brarato.ext.getInt
import com.brarato.ext.getString
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.service.entity.response.CompanyInfoResponse
import java.io.Serializable

/**
 * The tenant contract editor's intent: the arguments it was opened with (plain extras, or the
 * Flutter "_args" map) and what the loading tasks put into it. Every read goes to the intent, so
 * all ContractBags of one intent see the same state.
 * action: 0 new, 1 reset, 2 renew, 3 sign a reservation, 4 modify, 5 YFX booking.
 */
class ContractBag(private val intent: Intent) {

    val action: Int get() = intent.getInt("action")
    val contractId: Int get() = intent.getInt("contractId")
    val houseId: Int get() = intent.getInt("houseId")
    val roomId: Int get() = intent.getInt("roomId")
    val bizType: Int get() = intent.getInt("bizType")
    val buildingId: Int get() = intent.getInt("buildingId")
    val fullName: String get() = intent.getString("fullName")
    val mobilePhone: String get() = intent.getString("mobilePhone")
    val addressFull: String get() = intent.getString("addressFull")
    /** 1 when the tenant of the contract has bound the tenant app. */
    val binding: Int get() = intent.getInt("binding")
    /** 修改类型 of a modify (action 4). */
    val modifyFlag: Int get() = intent.getInt("modifyFlag")

    val title: String
        get() = when (action) {
            0 -> "新签合同"
            1 -> "重新签订"
            2 -> "续租合同"
            4 -> "修改合同"
            else -> "签约"
        }

    val nextButton: String get() = if (action == 4) "提交审核" else "创建合同"

    /** The query of the contract and its shielded dates. */
    val params: HashMap<String, Any>
        get() = hashMapOf("action" to action, "contractId" to contractId, "bizType" to bizType, "billType" to 1)

    /** 签约主体 is asked by house. */
    val signTo: Int get() = houseId

    /** Online channels are offered everywhere but on a modify. */
    val showOnline: Boolean get() = action != 4

    /** The company's account state is shown for the tips of an electronic contract. */
    val showBankAuth: Boolean get() = true

    // ---- loaded by the tasks ----

    val contract: ContractParam? get() = loaded(CONTRACT)
    val companyAuthed: Boolean get() = loaded(COMPANY_AUTHED) ?: false
    val channels: List<ChannelResponse>? get() = loaded<ArrayList<ChannelResponse>>(CHANNELS)
    val company: CompanyInfoResponse? get() = loaded(COMPANY)
    val fish: FishCnt? get() = loaded(FISH)
    val disableDates: List<ShieldDatesResponse>? get() = loaded<ArrayList<ShieldDatesResponse>>(DISABLE_DATES)
    val price: PriceResponse? get() = loaded(PRICE)

    /** 闲鱼约 tip over a new contract. */
    val fishTip: String
        get() = fish?.let {
            if (it.specialCityFlag == 1) "当前城市暂不支持闲鱼约签约"
            else "闲鱼约待签约${it.count}单，剩余${it.effectiveDays}天"
        } ?: ""

    @Suppress("UNCHECKED_CAST")
    private fun <T> loaded(key: String): T? = intent.getSerializableExtra(key) as T?

    fun put(key: String, value: Serializable?) {
        intent.putExtra(key, value)
    }

    companion object {
        const val CONTRACT = "bag.contract"
        const val COMPANY_AUTHED = "bag.companyAuthed"
        const val CHANNELS = "bag.channels"
        const val COMPANY = "bag.company"
        const val FISH = "bag.fish"
        const val DISABLE_DATES = "bag.disableDates"
        const val PRICE = "bag.price"
    }
}
