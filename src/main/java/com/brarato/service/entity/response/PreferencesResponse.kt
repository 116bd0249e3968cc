package com.brarato.service.entity.response

import com.brarato.service.entity.litepal.Feature
import com.brarato.service.entity.litepal.IdentifiableModel

/**
 * 个性化配置：the company's preferences. fmContract holds the tenant contract settings, flContract
 * the landlord (owner) ones.
 */
class PreferencesResponse {
    var comm: CommBean? = null
    var contractCheck: ContractCheckBean = ContractCheckBean()
    var flContract: ContractBean = ContractBean()
    var fmContract: ContractBean = ContractBean()
    var receType: ReceTypeBean? = null
    var billList: List<BillListBean>? = null
    var accountList: List<Feature>? = null
    var appRenterSource: List<Feature>? = null
    var aptAmenity: List<Feature>? = null
    var aptFeature: List<Feature>? = null
    var roomCommAmenity: List<Feature>? = null
    var bldCommAmenity: List<Feature>? = null

    /**
     * Company-wide switches; a value of 1 turns the setting on.
     */
    class CommBean {
        var cityId: Int? = null
        var bestSign: Int = 0
        var incomePerLock: Int = 0
        var outcomePerLock: Int = 0
        var meterReadingApproval: Int = 0
        var shareFeeType: List<Int>? = null
    }

    class ContractCheckBean {
        var fm: Int = 0
        var fmSpanFixed: Int = 0
        var fmPriceFixed: Int = 0
    }

    class ContractBean {
        var depositList: List<DepositListBean>? = null
        var addFeeList: List<AddFeeListBean>? = null
        var cycleList: List<CycleListBean>? = null
        var advanceList: List<AdvanceListBean> = emptyList()
        var hobbyDepositList: List<HobbyBean>? = null
        var hobbyFeeList: List<HobbyBean>? = null
        var unrentApproval: Int = 0
        var containFeeList: List<CycleListBean>? = null
    }

    class ReceTypeBean {
        var flReceTypeList: List<ReceTypeListBean>? = null
        var fmReceTypeList: List<ReceTypeListBean>? = null
    }

    /**
     * 押金类型
     */
    class DepositListBean : IdentifiableModel() {
        var isShow: Boolean = false
    }

    /**
     * 加收费用类型
     */
    class AddFeeListBean : IdentifiableModel() {
        var isShow: Boolean = false
    }

    /**
     * 付款周期; isHobby marks the preferred one.
     */
    class CycleListBean : IdentifiableModel() {
        var isShow: Boolean = false
        var isHobby: Boolean = false
    }

    /**
     * 收租方式: days in advance (id 1) or day of the month.
     */
    class AdvanceListBean : IdentifiableModel() {
        var isShow: Boolean = false
        var isHobby: Boolean = false
        var advance: Int? = null
    }

    /**
     * 支付方式
     */
    class ReceTypeListBean : IdentifiableModel() {
        var isShow: Boolean = false
        var isHobby: Boolean = false
    }

    /**
     * A preferred deposit or fee entry with its default amount (for fees also the cycle id).
     */
    class HobbyBean : IdentifiableModel() {
        var isHobby: Boolean = false
        var fee: Float? = null
        var feeCycle: Int? = null
    }

    /**
     * 账单费用类型
     */
    class BillListBean : IdentifiableModel() {
        var signId: Int = 0
        var type: Int = 0
        var level: Int = 0
        var status: Int = 0
    }
}
