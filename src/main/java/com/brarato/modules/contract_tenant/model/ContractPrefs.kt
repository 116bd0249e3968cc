package com.brarato.modules.contract_tenant.model

import com.brarato.common.UserManager
import com.brarato.modules.contract_tenant.bean.CostItem
import com.brarato.modules.contract_tenant.bean.PriceResponse
import com.brarato.service.entity.response.PreferencesResponse

/**
 * The company's tenant-contract settings (UserManager's fmContract preferences) as the contract
 * forms read them. The forms read some values as properties and others through getters, so
 * both are offered.
 */
class ContractPrefs {

    private val contract: PreferencesResponse.ContractBean
        get() = UserManager.getPreference().fmContract

    /** 合同时长: the preset durations (months, label) of the contract range. */
    val rentDuration: List<Pair<Int, String>>
        @JvmName("rentDurationList") get() = DURATIONS

    fun getRentDuration(): List<Pair<Int, String>> = rentDuration

    /** Whether the contract span is fixed by the company (only a super user may change the end). */
    val isRentDurationLocked: Boolean
        @JvmName("rentDurationLocked") get() = UserManager.getPreference().contractCheck.fmSpanFixed == 1

    fun isRentDurationLocked(): Boolean = isRentDurationLocked

    /** Whether an electronic contract needs the tenant's ID photos. */
    val isIdCardRequired: Boolean
        @JvmName("idCardRequired") get() = UserManager.getPreference().contractCheck.fm == 1

    fun isIdCardRequired(): Boolean = isIdCardRequired

    /** 押金选项 */
    val depositList: List<PreferencesResponse.HobbyBean>
        @JvmName("depositOptions") get() = contract.hobbyDepositList ?: emptyList()

    fun getDepositList(): List<PreferencesResponse.HobbyBean> = depositList

    /** 收租方式 */
    val advanceOptions: List<PreferencesResponse.AdvanceListBean>
        @JvmName("advanceOptionList") get() = contract.advanceList.filter { it.isShow }

    fun getAdvanceOptions(): List<PreferencesResponse.AdvanceListBean> = advanceOptions

    /** 付款周期: a contract signed through a channel is paid monthly. */
    fun getCycleOptions(hasChannel: Boolean): List<PreferencesResponse.CycleListBean> {
        val cycles = contract.cycleList?.filter { it.isShow } ?: emptyList()
        return if (hasChannel) cycles.filter { it.id == 1 } else cycles
    }

    fun findPayCycle(id: Int): PreferencesResponse.CycleListBean? =
        contract.cycleList?.firstOrNull { it.id == id }

    fun findAdvanceType(id: Int): PreferencesResponse.AdvanceListBean? =
        contract.advanceList.firstOrNull { it.id == id }

    /** 租金内含费用 */
    fun getContainFees(): List<PreferencesResponse.CycleListBean> = contract.containFeeList ?: emptyList()

    /** The deposits and fees a new contract starts with. */
    fun getDefaultFees(): List<CostItem> {
        val deposits = contract.hobbyDepositList?.filter { it.isHobby }?.map {
            CostItem().apply { type = 0; id = it.id; name = it.name; price = it.fee }
        } ?: emptyList()
        val fees = contract.hobbyFeeList?.filter { it.isHobby }?.map { fee ->
            CostItem().apply {
                type = 1; id = fee.id; name = fee.name; price = fee.fee
                cycleId = fee.feeCycle
                cycleName = UserManager.feeOnCycleList(false).firstOrNull { it.id == fee.feeCycle }?.name
            }
        } ?: emptyList()
        return deposits + fees
    }

    /** 常规押金 */
    fun getNormalDeposit(): PreferencesResponse.DepositListBean? =
        contract.depositList?.firstOrNull { it.name == "常规押金" }

    /** The asked rent for a payment cycle, null when the house has none for it. */
    fun getPrice(price: PriceResponse?, cycle: Int?): Float? =
        price?.data?.firstOrNull { it.cycle == cycle }?.price

    /** Whether the asked rent may not be changed on a long-term contract. */
    fun lockPrice(): Boolean = UserManager.getPreference().contractCheck.fmPriceFixed == 1

    companion object {
        private val DURATIONS = listOf(
            1 to "1个月", 3 to "3个月", 6 to "半年", 12 to "1年", 24 to "2年", 36 to "3年"
        )

        /** The tenant contract forms are never owner contracts. */
        fun isOwner(): Boolean = false

        /** 默认付款周期 */
        val defCycle: PreferencesResponse.CycleListBean?
            get() = UserManager.getPreference().fmContract.cycleList?.firstOrNull { it.isHobby && it.isShow }

        /** 默认收租方式 */
        val defAdvance: PreferencesResponse.AdvanceListBean?
            get() = UserManager.getPreference().fmContract.advanceList.firstOrNull { it.isHobby && it.isShow }
    }
}
