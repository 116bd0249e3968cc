package com.brarato.modules.contract_tenant.activity

import com.brarato.common.UserManager
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ContractBag
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.net.Net
import com.brarato.modules.usercenter.service.UserService
import java.util.ArrayList

// The editor's loading tasks. They run together before the form is built, and each puts what it
// loads into the editor's ContractBag.

private val api get() = Net.jsonRetrofit.create(ContractApi::class.java)

private val TenantContractActivity.bag get() = ContractBag(intent)

/** The contract the action works on; a new contract (action 0) has none yet. */
internal suspend fun TenantContractActivity.task1(params: HashMap<String, Any>) {
    val contractId = params["contractId"] as Int
    if (params["action"] == 0) return
    val contract: ContractParam = api.getContractInfo(contractId)
    contract.action = params["action"] as Int
    bag.put(ContractBag.CONTRACT, contract)
}

/** Whether the signing company of the house is authorised. */
internal suspend fun TenantContractActivity.task2(signTo: Int) {
    bag.put(ContractBag.COMPANY_AUTHED, api.getCompanyAuthStatus(signTo).status == 1)
}

/** The online signing channels of the house or room. */
internal suspend fun TenantContractActivity.task3(showOnline: Boolean) {
    if (!showOnline) return
    bag.put(ContractBag.CHANNELS, ArrayList(api.getOnlineChannels(bag.houseId, bag.roomId).data))
}

/** The company's account state. */
internal suspend fun TenantContractActivity.task4(showBankAuth: Boolean) {
    if (!showBankAuth) return
    bag.put(ContractBag.COMPANY, api.getCompanyInfo())
}

/** 闲鱼约 orders waiting to be signed. */
internal suspend fun TenantContractActivity.task5() {
    bag.put(ContractBag.FISH, api.getFishOrderCount())
}

/** The dates already taken in the house or room. */
internal suspend fun TenantContractActivity.task6(params: HashMap<String, Any>) {
    val id = if (bag.bizType == 2) bag.roomId else bag.houseId
    bag.put(ContractBag.DISABLE_DATES, ArrayList(api.shieldDates(id, params).data))
}

/** The asked rents of the house or room. */
internal suspend fun TenantContractActivity.task7() {
    bag.put(ContractBag.PRICE, api.getRentPrice(bag.houseId, bag.roomId))
}

/** The company's contract preferences, fresh for the form. */
internal suspend fun TenantContractActivity.task8() {
    UserManager.preference = Net.jsonRetrofit.create(UserService::class.java).getPreferences()
}
